package com.google.android.gms.c;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GmsTaskTest {

  @Test
  public void aTaskCompletesOnceAndASecondCompletionIsRefused() {
    b<String> completed = new b<>();
    completed.a("result");
    assertFalse(completed.b(new Exception("late")));
    try {
      completed.a(new Exception("late"));
      fail("a second completion was accepted");
    } catch (IllegalStateException expected) {
    }

    b<String> failed = new b<>();
    assertTrue(failed.b(new Exception("first")));
    try {
      failed.a("late");
      fail("a result after an error was accepted");
    } catch (IllegalStateException expected) {
    }
  }
}
