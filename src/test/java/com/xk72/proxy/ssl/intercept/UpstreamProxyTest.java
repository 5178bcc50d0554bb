/*
 * Sends one request through the interceptor configured with an authenticating upstream proxy and
 * checks that the credentialed retry succeeds. A fake upstream on a background thread serves a
 * single accepted connection, answering each request head with 407 until an acceptable
 * Proxy-Authorization arrives, then with 200 and a body naming the request line. Because it never
 * accepts a second connection, every retry must travel on the first one, which NTLM needs in any
 * case since its handshake is tied to the connection. The echoed request line also shows the
 * interceptor passes the full absolute URI upstream.
 */
package com.xk72.proxy.ssl.intercept;

import com.xk72.charles.lib.ExternalProxyConfiguration;
import com.xk72.proxy.MutableProxySettings;
import com.xk72.proxy.ProxySettings;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.*;

class UpstreamProxyTest {

    /**
     * Credentials user and pass in domain DOMAIN, matching exactly what the fake upstream checks
     * for.
     */
    private static ProxySettings settings(int port) {
        return new ProxySettings() {
            public boolean isActive() { return true; }
            public String getHost() { return "127.0.0.1"; }
            public String getPassword() { return "pass"; }
            public int getPort() { return port; }
            public boolean isRequiresAuthentication() { return true; }
            public String getDomain() { return "DOMAIN"; }
            public String getUsername() { return "user"; }
            public MutableProxySettings getMutable() { return null; }
        };
    }

    /**
     * Case-insensitive lookup over the request head, returning the trimmed value after the colon,
     * or null when absent; the cut at name.length() + 1 assumes the line starts with exactly the
     * name and its colon.
     */
    private static String header(String request, String name) {
        for (String line : request.split("\r\n")) {
            if (line.toLowerCase().startsWith(name.toLowerCase() + ":")) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    private static void answer(OutputStream out, String status, String extra, String body) throws Exception {
        // Content-Length is body.length(), which equals the byte count because ISO-8859-1 encodes
        // each char as one byte.
        out.write(("HTTP/1.1 " + status + "\r\n" + extra + "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** An upstream proxy that wants Basic or NTLM credentials, and then answers for the origin itself. */
    private static ServerSocket upstream(boolean ntlm) throws Exception {
        // Loopback only with a backlog of 5; port 0 picks a free port that through passes on in
        // the settings.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                final InputStream in = socket.getInputStream();
                final OutputStream out = socket.getOutputStream();
                while (true) {
                    final StringBuilder request = new StringBuilder();
                    // Reads byte by byte until the blank line ending the head; bodies are never
                    // read, which is enough for the GET sent here, and end of stream ends the
                    // thread.
                    while (request.indexOf("\r\n\r\n") < 0) {
                        final int b = in.read();
                        if (b < 0) {
                            return;
                        }
                        request.append((char) b);
                    }
                    final String authorization = header(request.toString(), "Proxy-Authorization");
                    final String requestLine = request.substring(0, request.indexOf("\r\n"));
                    // In Basic mode only the exact Base64 of user:pass is accepted; anything else,
                    // including no header, gets the Basic challenge.
                    if (!ntlm && ("Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes())).equals(authorization)) {
                        answer(out, "200 OK", "", "upstream " + requestLine);
                    } else if (!ntlm) {
                        answer(out, "407 Proxy Authentication Required", "Proxy-Authenticate: Basic realm=\"x\"\r\n", "");
                    } else if (authorization == null || !authorization.startsWith("NTLM ")) {
                        answer(out, "407 Proxy Authentication Required", "Proxy-Authenticate: NTLM\r\n", "");
                    } else {
                        final byte[] token = Base64.getDecoder().decode(authorization.substring(5));
                        // An NTLM message carries its type in the byte after the eight-byte
                        // signature: type 1 is the negotiate message, answered with a type 2
                        // challenge built from it, and any other type is read as the type 3
                        // authenticate message.
                        if (token[8] == 1) {
                            final Type2Message challenge = new Type2Message(new Type1Message(token), new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, "DOMAIN");
                            answer(out, "407 Proxy Authentication Required", "Proxy-Authenticate: NTLM " + Base64.getEncoder().encodeToString(challenge.toByteArray()) + "\r\n", "");
                        } else {
                            final Type3Message response = new Type3Message(token);
                            // Echoes the user name from the type 3 message, so the test can see
                            // that the configured username was sent.
                            answer(out, "200 OK", "", "upstream " + response.getUser() + " " + requestLine);
                        }
                    }
                }
            } catch (Exception e) {
                // the test ends the connection
            }
        }).start();
        return server;
    }

    private static String through(boolean ntlm) throws Exception {
        try (ServerSocket upstream = upstream(ntlm)) {
            final ExternalProxyConfiguration configuration = new ExternalProxyConfiguration();
            // A three-entry list with only the first entry set, pointing at the fake upstream's
            // port.
            configuration.setProxies(Arrays.asList(settings(upstream.getLocalPort()), null, null));
            final SslInterceptor proxy = new SslInterceptor();
            proxy.setExternalProxies(configuration);
            proxy.start(0);
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), proxy.getLocalPort())) {
                // Absolute-form request for a host that never has to resolve, since the fake
                // upstream answers in place of the origin.
                socket.getOutputStream().write("GET http://origin.test/page HTTP/1.1\r\nHost: origin.test\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return ProxyTestSupport.readResponse(socket.getInputStream());
            } finally {
                // Stops the proxy before the outer try closes the upstream's server socket.
                proxy.stop();
            }
        }
    }

    @Test
    void requestsPassThroughAnUpstreamProxyThatDemandsBasic() throws Exception {
        final String response = through(false);
        assertTrue(response.endsWith("upstream GET http://origin.test/page HTTP/1.1"), response);
    }

    @Test
    void requestsPassThroughAnUpstreamProxyThatDemandsNtlm() throws Exception {
        final String response = through(true);
        // The user name appears only when a type 3 message was sent after the challenge, so this
        // match proves the full three-step handshake ran.
        assertTrue(response.endsWith("upstream user GET http://origin.test/page HTTP/1.1"), response);
    }
}
