/*
 * Checks that a TaskCompletionSource completes only once. After a result, trySetException returns
 * false and setException throws IllegalStateException; after an error, setResult throws too.
 */
package com.google.android.gms.c;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GmsTaskTest {

  @Test
  public void aTaskCompletesOnceAndASecondCompletionIsRefused() {
    TaskCompletionSource<String> completed = new TaskCompletionSource<>();
    completed.setResult("result");
    assertFalse(completed.trySetException(new Exception("late")));
    try {
      completed.setException(new Exception("late"));
      fail("a second completion was accepted");
    } catch (IllegalStateException expected) {
    }

    TaskCompletionSource<String> failed = new TaskCompletionSource<>();
    // On a fresh source, trySetException succeeds and reports it by returning true.
    assertTrue(failed.trySetException(new Exception("first")));
    try {
      failed.setResult("late");
      fail("a result after an error was accepted");
    } catch (IllegalStateException expected) {
    }
  }
}
