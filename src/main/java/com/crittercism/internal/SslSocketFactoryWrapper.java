/*
 * Forwards each SSLSocketFactory method unchanged to the wrapped factory, so installing the
 * wrapper changes no socket behaviour. Its one addition is getDelegate, which exposes the wrapped
 * factory to code that must bypass the wrapper.
 */
package com.crittercism.internal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * A socket factory that hands every call on to the factory it wraps; {@link HttpRequest} unwraps
 * it so the SDK's own uploads use the plain factory.
 */
public final class SslSocketFactoryWrapper extends SSLSocketFactory {

  /**
   * Never reassigned. A null delegate is not checked, so the first forwarded call would throw
   * NullPointerException.
   */
  private final SSLSocketFactory delegate;

  public SslSocketFactoryWrapper(SSLSocketFactory delegate) {
    this.delegate = delegate;
  }

  public final SSLSocketFactory getDelegate() {
    return delegate;
  }

  @Override public final String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override public final String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  /**
   * Layers TLS over an already connected socket. autoClose decides whether closing the TLS socket
   * also closes s, and that choice passes through untouched.
   */
  @Override public final Socket createSocket(Socket s, String host, int port, boolean autoClose)
      throws IOException {
    return delegate.createSocket(s, host, port, autoClose);
  }

  @Override public final Socket createSocket(String host, int port) throws IOException {
    return delegate.createSocket(host, port);
  }

  @Override public final Socket createSocket(String host, int port, InetAddress localHost,
      int localPort) throws IOException {
    return delegate.createSocket(host, port, localHost, localPort);
  }

  @Override public final Socket createSocket(InetAddress host, int port) throws IOException {
    return delegate.createSocket(host, port);
  }

  @Override public final Socket createSocket(InetAddress address, int port,
      InetAddress localAddress, int localPort) throws IOException {
    return delegate.createSocket(address, port, localAddress, localPort);
  }
}
