package com.xk72.proxy.websocket.extension;

import com.xk72.proxy.websocket.ExtensionCodec;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates payloads compressed with DEFLATE whose final empty block (0x00 0x00 0xff 0xff) was
 * removed, as the deflate extensions send them, and clears RSV1 that marks them. With context
 * takeover the inflater keeps its window from one payload to the next.
 */
final class InflatingCodec implements ExtensionCodec {
  private static final byte[] TAIL = {0x00, 0x00, (byte) 0xff, (byte) 0xff};
  private final boolean contextTakeover;
  private final Inflater inflater = new Inflater(true);

  InflatingCodec(boolean contextTakeover) {
    this.contextTakeover = contextTakeover;
  }

  @Override
  public final int transformRsv(int rsv) {
    return rsv & ~0x40;
  }

  @Override
  public final synchronized byte[] transformPayload(boolean compressed, byte[] payload) {
    if (!compressed) {
      return payload;
    }
    if (!contextTakeover) {
      inflater.reset();
    }
    byte[] input = new byte[payload.length + TAIL.length];
    System.arraycopy(payload, 0, input, 0, payload.length);
    System.arraycopy(TAIL, 0, input, payload.length, TAIL.length);
    inflater.setInput(input);
    ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length * 2);
    byte[] buffer = new byte[8192];
    try {
      while (!inflater.needsInput()) {
        int n = inflater.inflate(buffer);
        if (n == 0 && (inflater.finished() || inflater.needsDictionary())) {
          break;
        }
        out.write(buffer, 0, n);
      }
      if (inflater.finished()) {
        inflater.reset();
      }
    } catch (DataFormatException e) {
      throw new IllegalStateException("Invalid compressed WebSocket payload", e);
    }
    return out.toByteArray();
  }
}
