package com.xk72.proxy.websocket.extension;

import com.xk72.proxy.websocket.ExtensionCodec;

import java.util.Map;

/**
 * permessage-deflate (RFC 7692): a message is compressed as a whole, so it is inflated once its
 * frames are joined. Each side keeps its compression context between messages unless the
 * parameters say "no context takeover" for it.
 */
public final class PerMessageDeflateExtension implements Extension {
  private final ExtensionCodec client;
  private final ExtensionCodec server;

  public PerMessageDeflateExtension(Map<String, String> parameters) {
    this.client = new InflatingCodec(!parameters.containsKey("client_no_context_takeover"));
    this.server = new InflatingCodec(!parameters.containsKey("server_no_context_takeover"));
  }

  @Override
  public final ExtensionCodec getClientInboundCodec() {
    return null;
  }

  @Override
  public final ExtensionCodec getClientOutboundCodec() {
    return client;
  }

  @Override
  public final ExtensionCodec getServerInboundCodec() {
    return null;
  }

  @Override
  public final ExtensionCodec getServerOutboundCodec() {
    return server;
  }
}
