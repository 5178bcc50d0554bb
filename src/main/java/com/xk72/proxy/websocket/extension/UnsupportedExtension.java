package com.xk72.proxy.websocket.extension;

import com.xk72.proxy.websocket.ExtensionCodec;

/**
 * An extension the proxy does not understand: messages pass as they are, and those it changed
 * are marked as encoded by the RSV bits they keep.
 */
public final class UnsupportedExtension implements Extension {

  @Override
  public final ExtensionCodec getClientInboundCodec() {
    return null;
  }

  @Override
  public final ExtensionCodec getClientOutboundCodec() {
    return null;
  }

  @Override
  public final ExtensionCodec getServerInboundCodec() {
    return null;
  }

  @Override
  public final ExtensionCodec getServerOutboundCodec() {
    return null;
  }
}
