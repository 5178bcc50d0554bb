package com.xk72.proxy.websocket.extension;

import com.xk72.proxy.websocket.ExtensionCodec;

/**
 * A negotiated WebSocket extension: the codecs that undo it on the messages each side sends.
 * Inbound codecs see each frame; outbound codecs see each message once its frames are joined. A
 * null codec leaves the data as it is.
 */
public interface Extension {

  ExtensionCodec getClientInboundCodec();

  ExtensionCodec getClientOutboundCodec();

  ExtensionCodec getServerInboundCodec();

  ExtensionCodec getServerOutboundCodec();

}
