package com.xk72.proxy.websocket.extension;

import com.xk72.proxy.websocket.ExtensionCodec;

import java.util.Map;

/**
 * deflate-frame (and x-webkit-deflate-frame): each frame is compressed on its own, so it is
 * inflated as it arrives. The context is kept between frames unless the parameters say
 * "no_context_takeover".
 */
public final class DeflateFrameExtension implements Extension {
  private final ExtensionCodec client;
  private final ExtensionCodec server;

  public DeflateFrameExtension(Map<String, String> parameters) {
    boolean contextTakeover = !parameters.containsKey("no_context_takeover");
    this.client = new InflatingCodec(contextTakeover);
    this.server = new InflatingCodec(contextTakeover);
  }

  @Override
  public final ExtensionCodec getClientInboundCodec() {
    return client;
  }

  @Override
  public final ExtensionCodec getClientOutboundCodec() {
    return null;
  }

  @Override
  public final ExtensionCodec getServerInboundCodec() {
    return server;
  }

  @Override
  public final ExtensionCodec getServerOutboundCodec() {
    return null;
  }
}
