package com.xk72.proxy.ssl.intercept;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.forwarding.DatagramForwardingProxyServer;
import com.xk72.proxy.forwarding.ForwardingProxy;
import com.xk72.proxy.reverse.ReverseProxyServer;
import com.xk72.throttle.ThrottleSettings;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class ServersTest {

    @Test
    void aThrottledDownloadIsSlowedInProportionToTheRate() throws Exception {
        final HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final byte[] body = new byte[60_000];
        origin.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        origin.start();
        final SslInterceptor proxy = new SslInterceptor();
        proxy.start(0);
        try {
            final long unthrottled = download(proxy, origin);
            proxy.applySettings(new ThrottleSettings(null, 60_000, 0, 0, 100, 1024, 1500));
            proxy.setThrottling(true);
            final long throttled = download(proxy, origin);
            assertTrue(unthrottled < 500, "unthrottled: " + unthrottled);
            assertTrue(throttled > 800 && throttled < 2500, "60 KB at 60 KB/s: " + throttled);
        } finally {
            proxy.stop();
            origin.stop(0);
        }
    }

    private static long download(SslInterceptor proxy, HttpServer origin) throws Exception {
        final long start = System.nanoTime();
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), proxy.getLocalPort())) {
            socket.getOutputStream().write(("GET http://127.0.0.1:" + origin.getAddress().getPort() + "/ HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            assertEquals(60_000 + 1, ProxyTestSupport.readResponse(socket.getInputStream()).split("\r\n\r\n", 2)[1].length() + 1);
        }
        return (System.nanoTime() - start) / 1_000_000;
    }

    @Test
    void theReverseProxyRelaysToItsTarget() throws Exception {
        final HttpServer origin = ProxyTestSupport.echoOrigin();
        final ReverseProxyServer reverse = new ReverseProxyServer();
        reverse.setTargetHost("127.0.0.1");
        reverse.setTargetPort(origin.getAddress().getPort());
        reverse.start(0);
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), reverse.getLocalPort())) {
            socket.getOutputStream().write(("GET /reversed HTTP/1.1\r\nHost: localhost:" + reverse.getLocalPort() + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            assertTrue(ProxyTestSupport.readResponse(socket.getInputStream()).endsWith("GET /reversed "));
        } finally {
            reverse.stop();
            origin.stop(0);
        }
    }

    @Test
    void tcpAndUdpForwardingRelayToEchoServers() throws Exception {
        try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = echo.accept()) {
                    s.getInputStream().transferTo(s.getOutputStream());
                } catch (Exception e) {
                    // closed by the test
                }
            }).start();
            final ForwardingProxy forward = new ForwardingProxy();
            forward.setTargetHost("127.0.0.1");
            forward.setTargetPort(echo.getLocalPort());
            forward.start(0);
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), forward.getLocalPort())) {
                final OutputStream out = socket.getOutputStream();
                final InputStream in = socket.getInputStream();
                out.write("hello tcp\n".getBytes(StandardCharsets.US_ASCII));
                assertEquals("hello tcp\n", new String(in.readNBytes(10), StandardCharsets.US_ASCII));
            } finally {
                forward.stop();
            }
        }

        try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    final DatagramPacket packet = new DatagramPacket(new byte[100], 100);
                    echo.receive(packet);
                    echo.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                } catch (Exception e) {
                    // closed by the test
                }
            }).start();
            final DatagramForwardingProxyServer forward = new DatagramForwardingProxyServer();
            forward.setTargetHost("127.0.0.1");
            forward.setTargetPort(echo.getLocalPort());
            final DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            final int port = probe.getLocalPort();
            probe.close();
            forward.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            try {
                client.setSoTimeout(5000);
                client.send(new DatagramPacket("hello udp".getBytes(StandardCharsets.US_ASCII), 9, InetAddress.getLoopbackAddress(), port));
                final DatagramPacket answer = new DatagramPacket(new byte[100], 100);
                client.receive(answer);
                assertEquals("hello udp", new String(answer.getData(), 0, answer.getLength(), StandardCharsets.US_ASCII));
            } finally {
                forward.shutdown();
            }
        }
    }
}
