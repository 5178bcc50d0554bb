/*
 * Gives each thread its own UTF-8 decoder, because a decoder keeps state between calls and cannot
 * be shared.
 */
package com.xk72.proxy.websocket;

final class DecoderThreadLocal extends ThreadLocal {

  @Override
  protected final Object initialValue() {
    return WebSocketMessage.UTF8.newDecoder();
  }

}
