/*
 * Builds and performs a single HTTP request. The constructor fixes the method, the body and a set
 * of identifying headers. Then send opens the connection, adds the headers, timeouts and a fresh
 * TLS socket factory, and writes the body. It wraps either the status and body or any exception in
 * an HttpResponse.
 */
package com.crittercism.internal;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * An HTTP request implemented with the basic Java {@link java.net.HttpURLConnection} API.
 */
public final class HttpRequest {

  private final URL url;
  private final String method;
  private final Map<String, String> headers;
  private final byte[] body;



  public HttpRequest(String method, URL url, byte[] body, String contentType, String appID) {
    this.method = method;
    this.url = url;
    this.body = body;

    headers = new HashMap<String, String>();
    headers.put("Content-type", contentType);
    headers.put("CRPlatform", "android");
    headers.put("CRVersion", "5.8.1");
    headers.put("CRAppId", appID);
  }

  public static HttpRequest ofJson(URL url, String appID, JSONObject json)
    throws UnsupportedEncodingException {
    // The JSON text is encoded as UTF-8, and an encoding failure is thrown to the caller rather
    // than caught.
    return new HttpRequest("POST", url, json.toString().getBytes("UTF8"), "application/json", appID);
  }

  /** Performs the request and returns a response. This method never throws exceptions. */
  public final HttpResponse send() {
    Logger.setUp();

    HttpURLConnection conn;
    HttpURLConnection toDisconnect = null;
    HttpResponse response;

    try {
      conn = (HttpURLConnection) url.openConnection();

      for (Map.Entry<String, String> entry : headers.entrySet()) {
        conn.addRequestProperty(entry.getKey(), entry.getValue());
      }

      // Connecting and reading each give up after 2.5 seconds. The SocketTimeoutException that
      // follows ends up in the response's exception.
      conn.setConnectTimeout(2500);
      conn.setReadTimeout(2500);
      conn.setDoOutput(method.equals("POST"));
      conn.setRequestMethod(method);
      if (conn instanceof HttpsURLConnection) {
        HttpsURLConnection secureConn = (HttpsURLConnection) conn;
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source select the platform defaults.
        sslContext.init(null, null, null);
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        // If the default factory is an SslSocketFactoryWrapper, its delegate is used, so the
        // connection bypasses the wrapper.
        if (sslSocketFactory instanceof SslSocketFactoryWrapper) {
          sslSocketFactory = ((SslSocketFactoryWrapper) sslSocketFactory).getDelegate();
        }
        secureConn.setSSLSocketFactory(sslSocketFactory);
      }

      // only a connection that was set up completely is disconnected afterwards
      toDisconnect = conn;

      OutputStream outputStream = conn.getOutputStream();
      outputStream.write(body);

      byte[] responseBody;
      int statusCode = conn.getResponseCode();
      // A 2xx status is read from the input stream, and any other status from the error stream.
      if (statusCode >= 200 && statusCode < 300) {
        responseBody = StreamUtils.readFully(conn.getInputStream());
      } else {
        responseBody = StreamUtils.readFully(conn.getErrorStream());
      }
      response = new HttpResponse(statusCode, responseBody);

    } catch (Exception e) {
      // Any failure while connecting, setting up TLS or doing I/O becomes a response that holds
      // the exception, with the status left at -1.
      response = new HttpResponse(e);

    } finally {
      if (toDisconnect != null) {
        toDisconnect.disconnect();
      }
    }
    Logger.tearDown();
    return response;
  }
}
