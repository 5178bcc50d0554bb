/*
 * Routes parsed client messages and parse failures to the request-side fire methods of ProxyBase,
 * tagged with this connection's ProxyEvent.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.ProxyBase;

final class RequestMessageListener implements MessageListener {
  private ProxyBase copier;
  private ProxyEvent proxyEvent;

  RequestMessageListener(ProxyBase copier, ProxyEvent proxyEvent) {
    this.copier = copier;
    this.proxyEvent = proxyEvent;
  }

  @Override
  public final void onMessage(WebSocketMessage message) {
    // Runtime exceptions are logged and swallowed here. If one reached the parser's catch block,
    // the parser would stop parsing for good.
    try {
      copier.fireReceivingRequestWebSocketMessage(proxyEvent, message);
    } catch (RuntimeException e) {
      RequestWebSocketCopier.LOGGER.warn(e.toString(), e);
    }
  }

  @Override
  public final void onError() {
    try {
      copier.fireRequestWebSocketMessageParsingAborted(proxyEvent);
    } catch (RuntimeException e) {
      RequestWebSocketCopier.LOGGER.warn(e.toString(), e);
    }
  }

}
