/*
 * Receives each complete parsed message, and onError when parsing is abandoned.
 */
package com.xk72.proxy.websocket;

public interface MessageListener {

  void onMessage(WebSocketMessage message);

  void onError();

}
