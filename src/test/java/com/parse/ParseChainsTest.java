/*
 * Exercises the save, fetch, file-upload and deep-save chains of the Parse classes against a local
 * stub server named by the parse.server property. Tests compose Task chains directly from the
 * SDK's continuations and callables. The await helper blocks until a task ends either way, then
 * returns it so its result or error can be checked.
 */
package com.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ParseChainsTest {

  private HttpServer server;

  @Before
  public void setUp() throws Exception {
    server = StubServer.start(0);
    System.setProperty("parse.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/parse/");
    // a fresh install: no installation kept in memory from an earlier test
    Field installation = ParseInstallation.class.getDeclaredField("current");
    installation.setAccessible(true);
    installation.set(null, null);
  }

  @After
  public void tearDown() {
    System.clearProperty("parse.server");
    server.stop(0);
  }

  /**
   * Waits on a continuation rather than on the result, so faulted and cancelled tasks also end the
   * wait; fails after 20 s.
   */
  private static <T> Task<T> await(Task<T> task) throws InterruptedException {
    final CountDownLatch done = new CountDownLatch(1);
    task.continueWith(new Continuation<T, Void>() {
      @Override
      public Void then(Task<T> t) {
        done.countDown();
        return null;
      }
    });
    assertTrue("task did not end", done.await(20, TimeUnit.SECONDS));
    return task;
  }

  /**
   * A GET for the object, then FetchUnwrapper and ObjectUpdater, each running only if the step
   * before succeeded, so an error passes straight to the returned task.
   */
  private static Task<ParseObject> fetch(ParseObject object) {
    return Task.callInBackground(new GetRequestCallable(object, null))
        .onSuccessTask(new FetchUnwrapper(object))
        .onSuccess(new ObjectUpdater(object));
  }

  private static ParseObject pointer(String className, String objectId) {
    // A bare object with only a class and an id, pointing at the server record, so a fetch must
    // fill in its fields.
    ParseObject object = new ParseObject(className);
    object.objectId = objectId;
    return object;
  }

  @Test
  public void installationIsSavedAndKeptForLaterStarts() throws Exception {
    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
    // A unique value, so the server record and the store file can only match this run.
    String userId = "user-" + System.nanoTime();
    installation.put("userId", userId);
    // The one-element array lets the anonymous callback hand its error back to the test thread.
    final SaveException[] error = {null};
    final CountDownLatch saved = new CountDownLatch(1);
    installation.saveInBackground(new SaveCallback() {
      @Override
      public void done(SaveException e) {
        error[0] = e;
        saved.countDown();
      }
    });
    assertTrue(saved.await(20, TimeUnit.SECONDS));
    assertNull(error[0]);
    assertTrue(installation.containsKey("userId"));

    // Fetches through a separate pointer, so the check reads the server's copy rather than the
    // object just saved.
    ParseObject onServer = pointer("_Installation", installation.objectId);
    assertFalse(await(fetch(onServer)).isFaulted());
    assertEquals(userId, onServer.get("userId"));
    // The installation is also written to a local store file, which must hold both the id and the
    // new field.
    String kept = new String(new FileInputStream(ParseInstallation.storeFile()).readAllBytes(), "UTF-8");
    assertTrue(kept.contains(installation.objectId) && kept.contains(userId));
  }

  @Test
  public void fileUploadPostsTheBytesAndCachesThem() throws Exception {
    byte[] bytes = "hello parse".getBytes("UTF-8");
    // A file state holding bytes and marked dirty, as if its data were waiting for upload.
    ParseFileState state = new ParseFileState("hello.txt", null);
    state.data = bytes;
    state.dirty = true;

    Task<Void> upload = await(state.startUpload(new ParseSession()));

    assertNull(upload.getError());
    // After upload the state is clean and the server's name ends with the local one; only the
    // suffix is checked, so the server may add a prefix.
    assertFalse(state.isDirty());
    assertTrue(state.getName().endsWith("hello.txt"));
    // The bytes read from the returned URL and from the cache file must both equal what was
    // uploaded.
    assertArrayEquals(bytes, new URL(state.getUrl()).openStream().readAllBytes());
    File cached = state.getCacheFile();
    assertArrayEquals(bytes, new FileInputStream(cached).readAllBytes());
    // a clean file resolves at once, with no second upload
    assertNull(await(state.startUpload(new ParseSession())).getError());
  }

  @Test
  public void fetchMergesTheServersFieldsAndFailsForAMissingObject() throws Exception {
    ParseObject score = new ParseObject("GameScore");
    score.put("score", 7);
    // SaveChainContinuation runs on an already completed task, which saves the object directly.
    assertNull(await(new SaveChainContinuation(score).then(Task.<Void>forResult(null))).getError());

    ParseObject copy = pointer("GameScore", score.objectId);
    // fetch resolves to the same object it was given, now holding the saved score and a createdAt.
    assertEquals(copy, await(fetch(copy)).getResult());
    assertEquals(7, copy.get("score"));
    assertNotNull(copy.get("createdAt"));

    Task<ParseObject> missing = await(fetch(pointer("GameScore", "nope")));
    // An unknown id gives a ParseException with code 101.
    assertEquals(101, ((ParseException) missing.getError()).code);
  }

  @Test
  public void deepSaveSavesChildrenInEarlierRoundsAndRefusesACycle() throws Exception {
    ParseObject parent = new ParseObject("Node");
    ParseObject child = new ParseObject("Node");
    ParseObject leaf = new ParseObject("Node");
    parent.put("child", child);
    child.put("child", leaf);
    // The list repeats parent and puts child after it, yet the save succeeds, and the fetch below
    // shows parent was stored pointing at child's id.
    Task<Void> saved = await(Task.<Void>forResult(null)
        .continueWithTask(new SaveAllContinuation(Arrays.asList(parent, leaf, child, parent), null)));
    assertNull(saved.getError());

    ParseObject onServer = pointer("Node", parent.objectId);
    await(fetch(onServer));
    // The stored pointer must carry child's objectId, and leaf must have been given one too.
    assertEquals(child.objectId, ((ParseObject) onServer.get("child")).objectId);
    assertNotNull(leaf.objectId);

    ParseObject a = new ParseObject("Node");
    ParseObject b = new ParseObject("Node");
    a.put("other", b);
    // a and b point at each other, so neither can be saved before the other.
    b.put("other", a);
    Task<Void> cycle = await(Task.<Void>forResult(null)
        .continueWithTask(new SaveAllContinuation(Arrays.asList(a, b), null)));
    // The cycle is refused with this message, and a gets no objectId.
    assertEquals("Unable to save a PFObject with a relation to a cycle.", cycle.getError().getMessage());
    assertNull(a.objectId);
  }
}
