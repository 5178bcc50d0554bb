/*
 * Runs a real ClientHello from the JDK TLS client, and a hand-built alert record, through
 * SSLRecordParser. The test checks what the handshake listener receives and that a record may
 * arrive split at any point.
 */
package com.xk72.proxy.ssl;

import org.junit.jupiter.api.Test;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.*;

class SSLHandshakeParserTest {

    /** The first bytes a JDK client sends: its ClientHello, with SNI and ALPN. */
    private static byte[] captureClientHello() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 on loopback is enough for the single
        // client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The client runs on another thread because startHandshake blocks waiting for a reply
            // that never comes. The handshake then fails when the server closes the socket, and
            // the catch swallows that failure.
            final CompletableFuture<Void> client = CompletableFuture.runAsync(() -> {
                try (SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(server.getInetAddress(), server.getLocalPort())) {
                    final SSLParameters parameters = socket.getSSLParameters();
                    parameters.setServerNames(List.of(new SNIHostName("www.example.test")));
                    parameters.setApplicationProtocols(new String[] {"h2", "http/1.1"});
                    socket.setSSLParameters(parameters);
                    socket.startHandshake();
                } catch (Exception e) {
                    // the server never answers
                }
            });
            try (Socket socket = server.accept()) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                out.write(buffer, 0, socket.getInputStream().read(buffer));
                // Keeps reading until the whole first TLS record is held. Bytes 3 and 4 of the
                // 5-byte record header are the big-endian body length, so a length of 512 needs
                // 517 bytes.
                while (out.size() < 5 || out.size() < 5 + (((out.toByteArray()[3] & 0xff) << 8) | (out.toByteArray()[4] & 0xff))) {
                    out.write(buffer, 0, socket.getInputStream().read(buffer));
                }
                // Closing the socket ends the client's handshake, so join returns.
                socket.close();
                client.join();
                return out.toByteArray();
            }
        }
    }

    @Test
    void clientHelloGivesItsServerNameProtocolsAndCiphers() throws Exception {
        final byte[] hello = captureClientHello();
        final HelloCapture capture = new HelloCapture();
        final SSLRecordParser parser = new SSLRecordParser(capture);
        // The bytes are fed one at a time as unsigned values, so the parser must keep its state
        // between calls.
        for (byte b : hello) {
            parser.parseByte(b & 0xff);
        }
        assertNotNull(capture.hello);
        assertEquals("www.example.test", capture.hello.getServerName());
        assertEquals(List.of("h2", "http/1.1"), capture.hello.getProtocols());
        assertTrue(capture.hasSeenHandshake());
        assertTrue(capture.hello.getIdentities().stream().anyMatch(v -> v.getLabel().equals("TLSv1.3")), "supported_versions");
        assertTrue(List.of(capture.hello.getCipherSuites()).stream().anyMatch(c -> c.getName().equals("TLS_AES_128_GCM_SHA256")));
    }

    @Test
    void recordsSplitAnywhereAndAlertsAreHeard() {
        final byte[][] alert = new byte[1][];
        final SSLRecordParser parser = new SSLRecordParser(new SSLHandshakeParser() {
            @Override
            public void onAlert(byte level, byte description) {
                alert[0] = new byte[] {level, description};
            }
        });
        // The record is content type 21 (alert), record version 3.3, and length 0,2, followed by
        // level 2 and description 40.
        final byte[] record = {21, 3, 3, 0, 2, 2, 40};
        // The first call passes only the type and version bytes. The record is incomplete, so no
        // alert is reported until the second call supplies the rest.
        parser.parseBytes(record, 0, 3);
        assertNull(alert[0]);
        parser.parseBytes(record, 3, 4);
        assertArrayEquals(new byte[] {2, 40}, alert[0]);
        // AlertType looks up code 40 by its byte value.
        assertEquals("handshake_failure", AlertType.findByCode((byte) 40).name);
    }
}
