/*
 * Holds a body's bytes with a flag saying whether they were decoded; both are fixed at
 * construction.
 */
package com.xk72.charles.export;

final class DecodedBody {
    private byte[] bytes;
    private boolean decoded;

    DecodedBody (byte[] bytes, boolean decoded) {
      this.bytes = bytes;
      this.decoded = decoded;
    }

    public final byte[] getBytes() {
      return bytes;
    }

    public final boolean isDecoded() {
      return decoded;
    }
  }
