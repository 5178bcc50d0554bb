/*
 * Passes RSV values and payload arrays through unchanged; the parser uses it wherever an extension
 * supplies no codec.
 */
package com.xk72.proxy.websocket;

final class IdentityExtensionCodec implements ExtensionCodec {

  @Override
  public final int transformRsv(int rsv) {
    return rsv;
  }

  @Override
  public final byte[] transformPayload(boolean firstFragmentInCompressedMessage, byte[] payload) {
    return payload;
  }

}
