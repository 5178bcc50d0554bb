/*
 * Holds one WebSocket message: which side sent it, its start and end times, its frame type and its
 * payload bytes. getStringContent renders the payload once and caches the text. Text types are
 * decoded as UTF-8, CLOSE shows its status code and reason, and everything else, or text that
 * fails to decode, becomes a short hex dump.
 */
package com.xk72.proxy.websocket;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Date;

public class WebSocketMessage implements Serializable {

  public static enum Source {
    CLIENT, SERVER
  }

  /**
   * Shared UTF-8 charset; DecoderThreadLocal builds each thread's decoder from it.
   */
  static final Charset UTF8 = Charset.forName("UTF-8");
  private final static ThreadLocal<CharsetDecoder> DECODER = new DecoderThreadLocal();
  private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Resets the reused per-thread decoder and sets REPORT, so invalid UTF-8 throws and the content
   * is shown as a hex dump instead.
   */
  private static String decodeText(byte[] content) {
    CharsetDecoder decoder = DECODER.get();
    decoder.reset();
    decoder.onMalformedInput(CodingErrorAction.REPORT);
    decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    try {
      return decoder.decode(ByteBuffer.wrap(content)).toString();
    } catch (CharacterCodingException x) {
      return toHexDump(content);
    }
  }

  // Hex dump with a space after every two bytes, cut to 500 chars and padded with dots when truncated
  private static String toHexDump(byte[] content) {
    if (content == null)
      return "";
    // Two hex digits per byte, plus one space after each full pair except the last. For example, 5
    // bytes give 10 + 2 = 12 chars, "0102 0304 05". An empty array gives 0 + (-1)/2 = 0 chars.
    int length = content.length << 1;
    length += (content.length - 1) / 2;
    char[] chars;
    if (length > 497)
      chars = new char[500];
    else
      chars = new char[length];
    int index = 0;
    for (int i = 0; i < content.length; i++) {
      // The arithmetic shift sign-extends negative bytes, and the mask keeps only the high nibble,
      // so 0xFF gives F.
      chars[index++] = HEX_DIGITS[content[i] >> 4 & 0xF];
      chars[index++] = HEX_DIGITS[content[i] & 0xF];
      if ((i + 1) % 2 == 0 && index < chars.length && index < 497)
        chars[index++] = ' ';
      // Output stops at 497 chars, and the last three slots become "...". For 200 bytes, only the
      // first 199 are shown.
      if (index >= 497)
        break;
    }
    while (index < chars.length)
      chars[index++] = '.';
    return new String(chars);
  }

  /**
   * Frame kinds; the control flag marks the types that come from control opcodes.
   */
  public static enum Type {
    TEXT("Text", false), BINARY("Binary", false), ENCODED_TEXT("Encoded Text", false), ENCODED_BINARY("Encoded Binary", false),
    PING("Ping", true), PONG("Pong", true), CLOSE("Close", true), UNKNOWN_CONTROL("Unknown Control", true), UNKNOWN("Unknown", false);

    private final String displayName;
    private final boolean control;

    Type(String displayName, boolean control) {
      this.displayName = displayName;
      this.control = control;
    }

    public String getDisplayName() {
      return displayName;
    }

    public boolean isControl() {
      return control;
    }
  }

  private static final long serialVersionUID = 0L;
  private final Source source;

  private final Date start, end;
  private final Type type;
  private final byte[] content;
  /**
   * Built on first use, and rebuilt after deserialization because the field is transient.
   */
  private transient String cachedStringContent;

  public WebSocketMessage(Source source, Date start, Date end, Type type, byte[] content) {
    this.source = source;
    this.start = start;
    this.end = end;
    this.type = type;
    this.content = content;
  }

  public Source getSource() {
    return source;
  }

  public Date getStart() {
    return start;
  }

  public Date getEnd() {
    return end;
  }

  public Type getType() {
    return type;
  }

  public byte[] getContent() {
    return content;
  }

  public String getStringContent() {
    if (cachedStringContent == null) {
      Type type = this.type;
      byte[] content = this.content;
      Type switchType = type;
      // Null or empty content renders as an empty string, whatever the type.
      if (content == null || content.length == 0)
        cachedStringContent = "";
      else
        switch (switchType) {
          case TEXT:
            ;
          case ENCODED_TEXT:
            cachedStringContent = decodeText(content);
            break;
          case CLOSE:
            // close status code followed by the optional reason text
            int code = ((content[0] & 0xFF) << 8) + (content[1] & 0xFF);
            // For example, bytes 0x03 0xE8 followed by "bye" give "(1000) bye".
            cachedStringContent = "(" + code + ")" + (content.length > 2 ? (" " + new String(content, 2, content.length-2, UTF8)) : "");
            break;
          // Every other type, including BINARY, PING and PONG, becomes a hex dump.
          default:
            cachedStringContent = toHexDump(content);
        }
    }
    return cachedStringContent;
  }
}
