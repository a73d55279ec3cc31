/*
 * Runs the SDK against a local stub HTTP server, named through the crittercism.url system
 * property, and polls what the stub received. One test follows an app-load transaction and handled
 * exceptions through a 503 answer, after which the failed record goes out again with the next one;
 * the other shows a record answered with 400 is not resent. tearDown restores the property and the
 * stub's static answer status and stops the server, so later tests start clean.
 */
package com.crittercism.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.crittercism.app.Crittercism;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CrittercismStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrittercismUploadTest {

  private HttpServer server;

  @After
  public void tearDown() {
    System.clearProperty("crittercism.url");
    CrittercismStub.answerStatus = 200;
    server.stop(0);
  }

  /** The first upload of that kind whose batch holds all the given texts. */
  private static CrittercismStub.Upload awaitUpload(String kind, String... texts) throws Exception {
    // Polls up to 100 times with 100 ms sleeps, about 10 s in all, rescanning every upload
    // received so far on each pass.
    for (int i = 0; i < 100; i++) {
      for (CrittercismStub.Upload upload : CrittercismStub.received) {
        boolean all = upload.kind.equals(kind);
        for (String text : texts) {
          // Matches on the batch's JSON text, so a text can be any part of it, such as a username
          // or an exception message.
          all = all && upload.batch.toString().contains(text);
        }
        if (all) {
          return upload;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no " + kind + " upload holding all of the texts");
  }

  private void startSdk(String appId) throws Exception {
    // Port 0 lets the system pick a free port, which is read back from the server's address to
    // build the URL.
    server = StubServer.start(0);
    System.setProperty("crittercism.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/crittercism");
    Crittercism.initialize(RuntimeEnvironment.getApplication(), appId);
  }

  @Test
  public void handledExceptionsAndAppLoadReachTheEndpointInBatchesAndA5xxKeepsThem() throws Exception {
    startSdk("app-1");
    Crittercism.setUsername("user-1");
    // Drains tasks posted to the main looper, so work the SDK posted there runs before the test
    // starts polling.
    shadowOf(Looper.getMainLooper()).idle();
    CrittercismStub.Upload appLoad = awaitUpload("transactions", "App Load", "APP_LOAD");
    assertEquals("app-1", appLoad.appId);

    CrittercismStub.answerStatus = 503;
    Crittercism.logHandledException(new IllegalStateException("first failure"));
    assertEquals(503, awaitUpload("exceptions", "first failure").status);

    CrittercismStub.answerStatus = 200;
    Crittercism.logHandledException(new IllegalStateException("second failure"));
    // The 503 kept the first record, so the next successful batch is expected to carry both
    // exceptions plus the username set earlier.
    CrittercismStub.Upload both = awaitUpload("exceptions", "first failure", "second failure", "user-1");
    assertEquals(200, both.status);
    // Exactly two entries: the retried first failure and the new second one, with no duplicate.
    assertEquals(2, both.batch.getAsJsonArray("exceptions").size());
  }

  @Test
  public void aBatchTurnedAwayWithA4xxIsDropped() throws Exception {
    startSdk("app-2");
    CrittercismStub.answerStatus = 400;
    Crittercism.logHandledException(new IllegalArgumentException("rejected record"));
    assertEquals(400, awaitUpload("exceptions", "rejected record").status);

    CrittercismStub.answerStatus = 200;
    Crittercism.logHandledException(new IllegalArgumentException("accepted record"));
    // Unlike the 503 above, a 400 ends that record, so the next batch carries only the new one.
    assertFalse(awaitUpload("exceptions", "accepted record").batch.toString().contains("rejected record"));
  }
}
