/*
 * Extends the response stream copier so that every chunk handed to onData is also fed to a
 * WebSocketMessageParser. The parser treats the bytes as SERVER traffic and reports what it finds
 * through a ResponseMessageListener bound to the same ProxyBase and ProxyEvent.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.ProxyBase;
import com.xk72.proxy.server.ResponseStreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.xk72.proxy.websocket.extension.Extension;

public final class ResponseWebSocketCopier extends ResponseStreamCopier {
  /**
   * ResponseMessageListener also uses this logger to log its own failures.
   */
  static final Logger LOGGER = LoggerFactory.getLogger("com.xk72.proxy.websocket.ResponseWebSocketCopier");

  private final WebSocketMessageParser parser;

  public ResponseWebSocketCopier(InputStream input, OutputStream output, ProxyBase copier, ProxyEvent proxyEvent, Extension[] extensions) {
    super(input, output, copier, proxyEvent);

    this.parser = new WebSocketMessageParser(WebSocketMessage.Source.SERVER, extensions, new ResponseMessageListener(copier, proxyEvent));
  }

  @Override
  protected final void onData(byte[] bytes, int length, int total) {
    // The superclass handles each chunk first; the parser then reads the first length bytes of the
    // same array.
    super.onData(bytes, length, total);
    parser.parseBytes(bytes, length);
  }


}
