package com.xk72.proxy.ssl.intercept;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.socks.server.SOCKSProxyServer;
import com.xk72.proxy.transparent.TransparentProxyServer;
import com.xk72.proxy.websocket.WebSocketMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class RoutesTest {

    private HttpServer origin;

    @BeforeEach
    void start() throws Exception {
        origin = ProxyTestSupport.echoOrigin();
    }

    @AfterEach
    void stop() {
        origin.stop(0);
    }

    private static byte[] get(String host) {
        return ("GET /via HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void socks4aAndSocks5ClientsReachTheOrigin() throws Exception {
        final SOCKSProxyServer socks = new SOCKSProxyServer();
        socks.start(0);
        final int port = origin.getAddress().getPort();
        try {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), socks.getLocalPort())) {
                final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.write(new byte[] {4, 1});
                out.writeShort(port);
                out.write(new byte[] {0, 0, 0, 1, 0});
                out.write("localhost".getBytes(StandardCharsets.US_ASCII));
                out.write(0);
                final DataInputStream in = new DataInputStream(socket.getInputStream());
                assertEquals(0, in.readByte());
                assertEquals(90, in.readByte(), "granted");
                in.readFully(new byte[6]);
                out.write(get("localhost"));
                assertTrue(ProxyTestSupport.readResponse(in).endsWith("GET /via "));
            }
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), socks.getLocalPort())) {
                final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                final DataInputStream in = new DataInputStream(socket.getInputStream());
                out.write(new byte[] {5, 1, 0});
                assertEquals(5, in.readByte());
                assertEquals(0, in.readByte());
                out.write(new byte[] {5, 1, 0, 1, 127, 0, 0, 1});
                out.writeShort(port);
                assertEquals(5, in.readByte());
                assertEquals(0, in.readByte(), "succeeded");
                in.readByte();
                in.readFully(new byte[in.readByte() == 1 ? 6 : 18]);
                out.write(get("127.0.0.1"));
                assertTrue(ProxyTestSupport.readResponse(in).endsWith("GET /via "));
            }
        } finally {
            socks.stop();
        }
    }

    @Test
    void aTransparentRequestWithOnlyAHostHeaderReachesTheOrigin() throws Exception {
        final TransparentProxyServer transparent = new TransparentProxyServer();
        transparent.start(0);
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), transparent.getLocalPort())) {
            socket.getOutputStream().write(get("127.0.0.1:" + origin.getAddress().getPort()));
            assertTrue(ProxyTestSupport.readResponse(socket.getInputStream()).endsWith("GET /via "));
        } finally {
            transparent.stop();
        }
    }

    @Test
    void aWebSocketEchoRoundTripsTextAndBinaryMessages() throws Exception {
        final List<WebSocketMessage> seen = new CopyOnWriteArrayList<>();
        final SslInterceptor proxy = new SslInterceptor();
        proxy.addProxyListener(new ProxyAdapter() {
            @Override
            public void receivingResponseWebSocketMessage(ProxyEvent event, WebSocketMessage message) {
                seen.add(message);
            }
        });
        proxy.start(0);
        final List<Object> received = new CopyOnWriteArrayList<>();
        final CompletableFuture<Void> done = new CompletableFuture<>();
        try (ServerSocket echo = ProxyTestSupport.webSocketEcho()) {
            final WebSocket socket = HttpClient.newBuilder().proxy(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort())))
                    .build().newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + echo.getLocalPort() + "/echo"), new WebSocket.Listener() {
                        @Override
                        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                            received.add(data.toString());
                            webSocket.request(1);
                            return null;
                        }

                        @Override
                        public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
                            final byte[] bytes = new byte[data.remaining()];
                            data.get(bytes);
                            received.add(List.of(bytes[0], bytes[1]));
                            done.complete(null);
                            return null;
                        }
                    }).get(10, TimeUnit.SECONDS);
            socket.sendText("hello", true).get(10, TimeUnit.SECONDS);
            socket.sendBinary(ByteBuffer.wrap(new byte[] {7, 8}), true).get(10, TimeUnit.SECONDS);
            done.get(10, TimeUnit.SECONDS);
            socket.abort();
        } finally {
            proxy.stop();
        }
        assertEquals(List.of("hello", List.of((byte) 7, (byte) 8)), received);
        ProxyTestSupport.await(() -> seen.size() == 2);
        assertEquals("hello", seen.get(0).getStringContent());
        assertEquals(WebSocketMessage.Type.BINARY, seen.get(1).getType());
    }
}
