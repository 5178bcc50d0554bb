/*
 * Feeds hand-built WebSocket frames to WebSocketMessageParser and collects what its listener
 * reports. frame takes the raw first byte, so each test spells out the FIN, RSV1 and opcode bits
 * itself, while deflate produces compressed payloads for the deflate extension. feed joins all
 * frames and delivers them in two calls split three bytes in, inside the first frame's header, so
 * the parser must keep partial state between calls. The messages list and failed flag belong to
 * one test, since JUnit creates a new instance for each.
 */
package com.xk72.proxy.websocket;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

import static org.junit.jupiter.api.Assertions.*;

class WebSocketMessageParserTest {

    private final List<WebSocketMessage> messages = new ArrayList<>();
    private boolean failed;

    private WebSocketMessageParser parser(WebSocketMessage.Source source, String extensions) {
        // The single extension header value is wrapped in a one-element array; null stands for no
        // extension header.
        return new WebSocketMessageParser(source, ExtensionParser.parseExtensions(extensions == null ? null : new String[] {extensions}), new MessageListener() {
            public void onMessage(WebSocketMessage message) {
                messages.add(message);
            }

            public void onError() {
                failed = true;
            }
        });
    }

    /** One frame; with a mask it is masked as a client sends it. */
    private static byte[] frame(int firstByte, byte[] payload, boolean mask) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(firstByte);
        final int maskBit = mask ? 0x80 : 0;
        // Lengths under 126 fit in the second byte; otherwise 126 marks a 16-bit big-endian
        // length, so payloads must stay under 65536 bytes, and the 300-byte text takes this path.
        if (payload.length < 126) {
            out.write(maskBit | payload.length);
        } else {
            out.write(maskBit | 126);
            out.write(payload.length >> 8);
            out.write(payload.length);
        }
        // Fixed mask key; payload byte i is XORed with key[i % 4], so byte 0 uses 1 and byte 5
        // uses 2.
        final byte[] key = {1, 2, 3, 4};
        if (mask) {
            out.writeBytes(key);
        }
        for (int i = 0; i < payload.length; i++) {
            out.write(mask ? payload[i] ^ key[i % 4] : payload[i]);
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** DEFLATE with a sync flush, less the empty block that ends it, as the deflate extensions send it. */
    private static byte[] deflate(Deflater deflater, String text) {
        deflater.setInput(utf8(text));
        final byte[] buffer = new byte[1024];
        final int n = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
        // Drops the four bytes a sync flush ends with, which the receiving side is expected to
        // restore before inflating; assumes the output fits in the 1024-byte buffer.
        return Arrays.copyOf(buffer, n - 4);
    }

    private void feed(WebSocketMessageParser parser, byte[]... frames) {
        final ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            all.writeBytes(frame);
        }
        final byte[] bytes = all.toByteArray();
        // in two pieces, split inside a frame
        parser.parseBytes(Arrays.copyOfRange(bytes, 0, 3), 3);
        parser.parseBytes(Arrays.copyOfRange(bytes, 3, bytes.length), bytes.length - 3);
    }

    @Test
    void maskedAndFragmentedFramesBecomeMessages() {
        final String longText = "x".repeat(300);
        // 0x81 is FIN plus text; 0x02 starts a binary message without FIN; 0x89 is a FIN ping;
        // 0x80 is the FIN continuation that completes the binary.
        feed(parser(WebSocketMessage.Source.CLIENT, null),
                frame(0x81, utf8("hello"), true),
                frame(0x02, new byte[] {1, 2}, true),
                frame(0x89, utf8("ping"), true),
                frame(0x80, new byte[] {3}, true),
                frame(0x81, utf8(longText), true));

        assertFalse(failed);
        // Four messages result: the ping is reported before the binary it interrupted, because the
        // binary is complete only once its continuation arrives.
        assertEquals(4, messages.size());
        assertEquals(WebSocketMessage.Type.TEXT, messages.get(0).getType());
        assertEquals("hello", messages.get(0).getStringContent());
        assertEquals(WebSocketMessage.Type.PING, messages.get(1).getType(), "a control frame may come between fragments");
        assertTrue(messages.get(1).getType().isControl());
        assertEquals(WebSocketMessage.Type.BINARY, messages.get(2).getType());
        assertArrayEquals(new byte[] {1, 2, 3}, messages.get(2).getContent());
        assertEquals(longText, messages.get(3).getStringContent());
        assertEquals(WebSocketMessage.Source.CLIENT, messages.get(3).getSource());
    }

    @Test
    void perMessageDeflateWithContextTakeover() {
        // With nowrap set the output is raw DEFLATE with no zlib header, and reusing one deflater
        // lets the second payload refer back into the first.
        final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        final byte[] first = deflate(deflater, "the same words again and again");
        final byte[] second = deflate(deflater, "the same words again and again");
        // Server frames are sent unmasked; decoding the second message needs the parser to keep
        // its inflater state from the first.
        final WebSocketMessageParser parser = parser(WebSocketMessage.Source.SERVER, "permessage-deflate; client_max_window_bits");
        // the second message refers back to the first, and is split into two frames
        feed(parser, frame(0xc1, first, false), frame(0x41, Arrays.copyOfRange(second, 0, 2), false),
                frame(0x80, Arrays.copyOfRange(second, 2, second.length), false));

        assertFalse(failed);
        assertEquals(2, messages.size());
        for (WebSocketMessage message : messages) {
            assertEquals(WebSocketMessage.Type.TEXT, message.getType());
            assertEquals("the same words again and again", message.getStringContent());
        }
    }

    @Test
    void perMessageDeflateWithoutContextTakeover() {
        final WebSocketMessageParser parser = parser(WebSocketMessage.Source.CLIENT, "permessage-deflate; client_no_context_takeover");
        // A fresh deflater per message matches no context takeover, so each payload decodes on its
        // own.
        feed(parser, frame(0xc1, deflate(new Deflater(Deflater.DEFAULT_COMPRESSION, true), "one"), true),
                frame(0xc1, deflate(new Deflater(Deflater.DEFAULT_COMPRESSION, true), "two"), true));
        assertEquals(List.of("one", "two"), List.of(messages.get(0).getStringContent(), messages.get(1).getStringContent()));

        messages.clear();
        // RSV1 is set but the only extension named is unknown, so the payload is reported
        // undecoded.
        feed(parser(WebSocketMessage.Source.CLIENT, "x-unknown"), frame(0xc1, utf8("raw"), true));
        assertEquals(WebSocketMessage.Type.ENCODED_TEXT, messages.get(0).getType(), "an extension not understood leaves the message encoded");
    }
}
