/*
 * Starts a PingThread pointed at a local stub server and checks that the stub recorded the
 * request's path and query. join waits at most 5 s, and the finally block stops the server even
 * when the check fails.
 */
package com.google.android.gms.a.a;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GmsPingStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GmsPingTest {

  @Test
  public void thePingThreadSendsOneRequestToTheGivenUrl() throws Exception {
    HttpServer server = StubServer.start(0);
    try {
      PingThread ping = new PingThread(new PingOwner(), "http://127.0.0.1:" + server.getAddress().getPort() + "/ping?id=7");
      ping.start();
      ping.join(5000);
      assertTrue(GmsPingStub.pings.contains("/ping?id=7"));
    } finally {
      server.stop(0);
    }
  }
}
