package com.xk72.proxy.websocket;

public interface ExtensionCodec {
  /**
   * Shared stateless instance that leaves RSV and payload unchanged.
   */
  public static final ExtensionCodec IDENTITY = new IdentityExtensionCodec();

  /**
   * Generates an out-bound RSV value based on the in-bound RSV.
   */
  public int transformRsv(int rsv);

  /**
   * Transforms in-bound frame payload bytes prior to message reassembly.
   */
  public byte[] transformPayload(boolean firstFragmentInCompressedMessage, byte[] payload);

}
