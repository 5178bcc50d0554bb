/*
 * Reassembles WebSocket messages from the raw bytes of one connection direction, which may arrive
 * in chunks of any size. parseBytes appends each chunk to a growing buffer, then repeatedly reads
 * a frame header, waits if the frame is incomplete, unmasks the payload and removes the frame from
 * the buffer. Control frames are reported at once. Data frames pass through the inbound codecs one
 * by one and collect in fragments until FIN; the whole message then goes through the outbound
 * codecs before the listener gets it. Any runtime error stops the parser for good.
 */
package com.xk72.proxy.websocket;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.xk72.proxy.websocket.extension.Extension;
import com.xk72.proxy.websocket.WebSocketMessage.Source;
import com.xk72.proxy.websocket.WebSocketMessage.Type;

public final class WebSocketMessageParser {
  private static final Logger LOGGER = LoggerFactory.getLogger("com.xk72.proxy.websocket.WebSocketMessageParser");
  /**
   * 10 MiB (10 x 1024 x 1024); this caps both a single frame with a 64-bit length and a
   * reassembled message.
   */
  private static final int MAX_PAYLOAD_LENGTH = 10485760;
  private final WebSocketMessage.Source source;
  /**
   * One codec per extension, in extension order. Inbound codecs run on each data frame; outbound
   * codecs run once on the reassembled message.
   */
  private final ExtensionCodec[] inboundCodecs, outboundCodecs;
  private final MessageListener listener;
  /**
   * Unconsumed bytes always start at offset 0, and bufferLength counts the valid ones.
   */
  private byte[] buffer = new byte[1024];
  private int bufferLength = 0;
  private boolean active = true;
  private final ByteArrayOutputStream fragments = new ByteArrayOutputStream();
  /**
   * -1 means no data message is in progress; otherwise this holds the opcode of the message's
   * first frame, which is never 0.
   */
  private int fragmentOpcode = -1;
  private int fragmentRsv = 0;
  private Date fragmentStart;
  
  /**
   * extensions must be non-null. The source decides whether the client-side or the server-side
   * codecs of each extension are used.
   */
  public WebSocketMessageParser(Source source, Extension[] extensions, MessageListener listener) {
    this.source = source;
    if (source == Source.CLIENT) {
      this.inboundCodecs = inboundClientCodecs(extensions);
      this.outboundCodecs = outboundClientCodecs(extensions);
    } else {
      this.inboundCodecs = inboundServerCodecs(extensions);
      this.outboundCodecs = outboundServerCodecs(extensions);
    }
    this.listener = listener;
  }

  /**
   * Buffers the given bytes and reports every complete message found; after a parse error
   * the parser stops and notifies the listener.
   */
  public final void parseBytes(byte[] bytes, int length) {
    if (!active)
      return;

    try {
      // The buffer grows to the larger of the needed size and double its current size. For
      // example, 900 buffered bytes plus 300 new ones in a 1024-byte array give 2048.
      if (bufferLength + length > buffer.length) {
        byte[] tmp = new byte[Math.max(bufferLength + length, buffer.length << 1)];
        System.arraycopy(buffer, 0, tmp, 0, bufferLength);
        buffer = tmp;
      }
      System.arraycopy(bytes, 0, buffer, bufferLength, length);
      bufferLength += length;

      Date current = new Date();
      if (fragmentStart == null)
        fragmentStart = current;
      parse: while (true) {
        int pos = 2;
        if (bufferLength < pos)
          break;
        // The low 7 bits give the payload length, or 126 or 127 to announce a 16-bit or 64-bit
        // extended length.
        int len = buffer[1] & 0x7F;
        if (len == 126) {
          pos += 2;
          if (bufferLength < pos)
            break parse;
          len = ((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF);
        } else if (len == 127) {
          pos += 8;
          if (bufferLength < pos)
            break parse;
          int len1 = ((buffer[2] & 0xFF) << 24) + ((buffer[3] & 0xFF) << 16) + ((buffer[4] & 0xFF) << 8)
              + (buffer[5] & 0xFF);
          int len2 = ((buffer[6] & 0xFF) << 24) + ((buffer[7] & 0xFF) << 16) + ((buffer[8] & 0xFF) << 8)
              + (buffer[9] & 0xFF);
          // payloads above 10 MiB are rejected
          if (len1 != 0 || len2 < 0 || len2 > MAX_PAYLOAD_LENGTH)
            throw new IllegalStateException("WebSocket message payload exceeded maximum size.");
          len = len2;
        }
        boolean mask = (buffer[1] & 0x80) != 0;
        if (mask)
          pos += 4;
        // pos becomes the full frame size; for example, a masked 5-byte payload gives 2 + 4 + 5 =
        // 11.
        pos += len;
        // An incomplete frame leaves the buffer untouched until the next call. This break is
        // outside the try, so the finally block removes nothing.
        if (bufferLength < pos)
          break parse;

        try {
          if (mask) {
            // The masking key sits just before the payload, and payload byte i is XORed in place
            // with key byte i % 4.
            int maskIndex = pos - len - 4;
            for (int i = 0; i < len; i++)
              buffer[pos - len + i] ^= buffer[maskIndex + (i % 4)];
          }
          byte[] payload = new byte[len];
          System.arraycopy(buffer, pos - len, payload, 0, len);
          // rsv keeps the high nibble: FIN is 0x80, and RSV1 to RSV3 are 0x40, 0x20 and 0x10.
          int rsv = buffer[0] & 0xF0;
          int opcode = (buffer[0] & 0xF);

          // Control frames skip the codecs and the fragment state, so one can arrive between
          // fragments of a data message without disturbing it.
          if (isControlOpcode(opcode)) {
            if (!hasFin(rsv))
              throw new IllegalStateException("Control frames must not be fragmented.");
            listener.onMessage(new WebSocketMessage(source, current, current, frameType(opcode, rsv), payload));
            continue;
          }

          payload = applyPayloadCodecs(rsv, payload, inboundCodecs);
          rsv = applyRsvCodecs(inboundCodecs, rsv);

          // messages whose fragments add up to more than 10 MiB are rejected
          if (payload.length > MAX_PAYLOAD_LENGTH - fragments.size())
            throw new IllegalStateException("WebSocket message payload exceeded maximum size.");
          fragments.write(payload, 0, payload.length);
          // A non-zero opcode starts a new message, which is an error while another message is
          // still open; opcode 0 continues the open one.
          if (opcode != 0) {
            if (fragmentOpcode != -1)
              throw new IllegalStateException("Fragmented frame not completed.");
            fragmentOpcode = opcode;
            fragmentRsv = rsv;
          }

          // FIN is read from the transformed rsv. A final continuation frame with no message open
          // is an error.
          if (!hasFin(rsv))
            continue;
          else if (fragmentOpcode == -1)
            throw new IllegalStateException("No valid opcode provided.");

          // The outbound codecs run once over the whole message, using the first frame's rsv. The
          // resulting rsv decides between TEXT and ENCODED_TEXT.
          payload = applyPayloadCodecs(fragmentRsv, fragments.toByteArray(), outboundCodecs);
          fragmentRsv = applyRsvCodecs(outboundCodecs, fragmentRsv);
          Date dataStart;
          // A message that begins after another one ended within the same call has no
          // fragmentStart, so it uses the current time.
          if (fragmentStart != null)
            dataStart = fragmentStart;
          else
            dataStart = current;
          listener.onMessage(new WebSocketMessage(source, dataStart, current, frameType(fragmentOpcode, fragmentRsv), payload));
          fragmentStart = null;
          fragments.reset();
          fragmentOpcode = -1;
          fragmentRsv = 0;
          continue;
        } finally {
          // Removes the frame from the buffer whether it was handled or threw.
          System.arraycopy(buffer, pos, buffer, 0, bufferLength - pos);
          bufferLength -= pos;
        }
      }
    } catch (RuntimeException x) {
      // Logs the error, disables the parser for good and frees the buffer. Later calls return at
      // once, so the listener receives onError at most once.
      LOGGER.warn("Error parsing WebSocket message", x);
      active = false;
      buffer = null;
      bufferLength = 0;
      listener.onError();
    }
  }

  private static int applyRsvCodecs(ExtensionCodec[] codecs, int rsv) {
    for (ExtensionCodec codec : codecs)
      rsv = codec.transformRsv(rsv);
    return rsv;
  }

  /**
   * Every codec gets the same RSV1 flag, taken from the rsv passed in, while the payload is passed
   * from one codec to the next.
   */
  private static byte[] applyPayloadCodecs(int rsv, byte[] payload, ExtensionCodec[] codecs) {
    for (ExtensionCodec codec : codecs)
      payload = codec.transformPayload((rsv & 0x40) != 0, payload);
    return payload;
  }

  private static boolean hasFin(int rsv) {
    return (rsv & 0x80) != 0;
  }

  private static boolean hasRsvBits(int rsv) {
    return (rsv & 0x70) != 0;
  }

  private static boolean isControlOpcode(int opcode) {
    return (opcode & 0x8) != 0;
  }

  /**
   * For example, opcode 1 with rsv 0xC0 gives ENCODED_TEXT, 0x3 gives UNKNOWN and 0xB gives
   * UNKNOWN_CONTROL. parseBytes never passes opcode 0.
   */
  private static Type frameType(int opcode, int rsv) {
    switch (opcode) {
      case 0x1:
        if (hasRsvBits(rsv))
          return Type.ENCODED_TEXT;
        else
          return Type.TEXT;
      case 0x2:
        if (hasRsvBits(rsv))
          return Type.ENCODED_BINARY;
        else
          return Type.BINARY;
      case 0x8:
        return Type.CLOSE;
      case 0x9:
        return Type.PING;
      case 0xA:
        return Type.PONG;
      case 0x0:
        throw new IllegalStateException("Cannot get type for a continuation frame.");
    }

    if (isControlOpcode(opcode))
      return Type.UNKNOWN_CONTROL;
    else
      return Type.UNKNOWN;
  }

  /**
   * Each of these builders yields one codec per extension in the same order, using IDENTITY
   * wherever an extension returns null.
   */
  private static ExtensionCodec[] inboundServerCodecs(Extension[] extensions) {
    ExtensionCodec[] codecs = new ExtensionCodec[extensions.length];
    int index = 0;
    for (Extension extension : extensions) {
      codecs[index] = extension.getServerInboundCodec();
      if (codecs[index] == null)
        codecs[index] = ExtensionCodec.IDENTITY;
      index++;
    }
    return codecs;
  }

  private static ExtensionCodec[] inboundClientCodecs(Extension[] extensions) {
    ExtensionCodec[] codecs = new ExtensionCodec[extensions.length];
    int index = 0;
    for (Extension extension : extensions) {
      codecs[index] = extension.getClientInboundCodec();
      if (codecs[index] == null)
        codecs[index] = ExtensionCodec.IDENTITY;
      index++;
    }
    return codecs;
  }

  private static ExtensionCodec[] outboundServerCodecs(Extension[] extensions) {
    ExtensionCodec[] codecs = new ExtensionCodec[extensions.length];
    int index = 0;
    for (Extension extension : extensions) {
      codecs[index] = extension.getServerOutboundCodec();
      if (codecs[index] == null)
        codecs[index] = ExtensionCodec.IDENTITY;
      index++;
    }
    return codecs;
  }

  private static ExtensionCodec[] outboundClientCodecs(Extension[] extensions) {
    ExtensionCodec[] codecs = new ExtensionCodec[extensions.length];
    int index = 0;
    for (Extension extension : extensions) {
      codecs[index] = extension.getClientOutboundCodec();
      if (codecs[index] == null)
        codecs[index] = ExtensionCodec.IDENTITY;
      index++;
    }
    return codecs;
  }

}
