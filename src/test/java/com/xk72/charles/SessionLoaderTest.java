/*
 * Records a small session once through a real proxy, then checks that the session loader saves and
 * reads it in each supported format. It also checks imports of capture and dump files built by
 * hand. record runs first and fills the shared recorded session with four transactions: a GET with
 * a query, a form POST, a gzip-encoded response and a request to a port with no listener.
 * transactions flattens a session's tree into its transactions, and find picks one of them by
 * path. The SAZ and pcap tests write their input byte by byte, the pcap one through packet.
 */
package com.xk72.charles;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.model.FixedSessionAccessor;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ssl.intercept.ProxyTestSupport;
import com.xk72.proxy.ssl.intercept.SslInterceptor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class SessionLoaderTest {

    /**
     * Filled once by record and only read afterwards; every test shares it.
     */
    private static final Session recorded = new Session();
    private static final SessionLoader loader = new SessionLoader();
    @TempDir
    static File dir;

    /** Records a GET, a form POST, a gzip-encoded response and a refused connection through the proxy. */
    @BeforeAll
    static void record() throws Exception {
        new CharlesContext();
        final HttpServer origin = ProxyTestSupport.echoOrigin();
        origin.createContext("/gz", exchange -> {
            final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // The try block closes the gzip stream before the size is read, so zipped holds the
            // finished stream, trailer included.
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("compressed text".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            // The header marks the body as compressed; every saved format is later expected to
            // decode it back to "compressed text".
            exchange.sendResponseHeaders(200, zipped.size());
            exchange.getResponseBody().write(zipped.toByteArray());
            exchange.close();
        });
        final SslInterceptor proxy = new SslInterceptor();
        // The listener adds each transaction this proxy handles to the recorded session.
        proxy.addProxyListener(new FixedSessionAccessor(recorded));
        // Port 0 lets the system pick a free port, which getLocalPort reads back.
        proxy.start(0);
        final int closed;
        // Binds a loopback port and closes it again, leaving a port number with no listener; the
        // request to it is refused and recorded with the EXCEPTION status.
        try (ServerSocket unused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = unused.getLocalPort();
        }
        try {
            final HttpClient client = HttpClient.newBuilder()
                    .proxy(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort()))).build();
            final String base = "http://127.0.0.1:" + origin.getAddress().getPort();
            client.send(HttpRequest.newBuilder(URI.create(base + "/get?x=1")).build(), HttpResponse.BodyHandlers.ofString());
            client.send(HttpRequest.newBuilder(URI.create(base + "/form")).header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("a=1&b=two")).build(), HttpResponse.BodyHandlers.ofString());
            client.send(HttpRequest.newBuilder(URI.create(base + "/gz")).build(), HttpResponse.BodyHandlers.ofString());
            client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + closed + "/refused")).build(), HttpResponse.BodyHandlers.ofString());
            // Waits until all four transactions have finished, as COMPLETE or EXCEPTION, so no
            // test sees one still in progress.
            ProxyTestSupport.await(() -> transactions(recorded).stream().filter(t -> t.getStatus() == ProxyEventStatus.COMPLETE
                    || t.getStatus() == ProxyEventStatus.EXCEPTION).count() == 4);
        } finally {
            proxy.stop();
            origin.stop(0);
        }
    }

    /**
     * Gathers every transaction under the session node, across its hosts and paths, into one list.
     */
    private static List<Transaction> transactions(Session session) {
        final TransactionCollector collector = new TransactionCollector();
        collector.collectNodes(new ModelNode[] {session});
        return collector.getTransactions();
    }

    private static Transaction find(Session session, String path) {
        // orElseThrow fails with NoSuchElementException when no path matches exactly; paths
        // exclude the query, so "/get" finds the request sent to "/get?x=1".
        return transactions(session).stream().filter(t -> path.equals(t.getPath())).findFirst().orElseThrow();
    }

    /**
     * Only the extension differs between runs, so it alone chooses the format; the same checks run
     * on every format.
     */
    @ParameterizedTest
    @ValueSource(strings = {"chlz", "chls", "chlsx", "chlsj", "har", "trace"})
    void aRecordedSessionIsSavedAndReopened(String extension) throws Exception {
        final File file = new File(dir, "session." + extension);
        assertTrue(loader.saveSession(recorded, file));
        final Session read = loader.importFile(file);
        assertEquals(4, transactions(read).size());

        final Transaction get = find(read, "/get");
        assertEquals("GET", get.getMethod());
        // The query is stored apart from the path, so only "x=1" comes back here.
        assertEquals("x=1", get.getQuery());
        assertEquals(200, get.getResponseStatus());
        assertEquals("echo", get.getResponseHeader().getField("X-Origin"));
        // The echoed text carries the full request target, query included, followed by the empty
        // GET body.
        assertEquals("GET /get?x=1 ", get.getDecodedResponseBodyAsString());
        assertNotNull(get.getStartTime());

        final Transaction form = find(read, "/form");
        assertEquals("POST", form.getMethod());
        assertEquals("a=1&b=two", new String(form.getRequestBody(), StandardCharsets.UTF_8));
        assertEquals("POST /form a=1&b=two", form.getDecodedResponseBodyAsString());

        // Whatever form a file keeps the body in, the decoded text must equal the uncompressed
        // original.
        assertEquals("compressed text", find(read, "/gz").getDecodedResponseBodyAsString());
        // The refused request has no response, yet its EXCEPTION status must survive each format.
        assertEquals(ProxyEventStatus.EXCEPTION, find(read, "/refused").getStatus());
    }

    @Test
    void aJsonSessionWithAnEmptyBodyObjectImportsWithoutABody() throws Exception {
        final File file = new File(dir, "empty-body.chlsj");
        // Both request and response give their body as an empty object; the import must then
        // report no body at all for either one.
        Files.writeString(file.toPath(), "[{\"method\":\"GET\",\"scheme\":\"http\",\"host\":\"h.test\",\"path\":\"/e\","
                + "\"request\":{\"body\":{}},\"response\":{\"body\":{}}}]");
        final Transaction transaction = find(loader.importFile(file), "/e");
        assertFalse(transaction.hasRequestBody() || transaction.hasResponseBody());
    }

    @Test
    void csvHasARowForEachTransaction() throws Exception {
        final File file = new File(dir, "session.csv");
        assertTrue(loader.saveSession(recorded, file));
        final List<String> lines = Files.readAllLines(file.toPath());
        // The first line is the header row, beginning with the URL, Status and Response Code
        // columns.
        assertTrue(lines.get(0).startsWith("URL,Status,Response Code"));
        // Each recorded URL, the refused one included, starts with this prefix, so four such rows
        // means one row per transaction.
        assertEquals(4, lines.stream().filter(l -> l.startsWith("http://127.0.0.1:")).count());
        // In the refused request's row, the URL is followed directly by its status column,
        // EXCEPTION.
        assertTrue(lines.stream().anyMatch(l -> l.contains("/refused,EXCEPTION")));
    }

    @Test
    void aSazArchiveImportsItsTransactions() throws Exception {
        final File file = new File(dir, "capture.saz");
        // Three entries under raw share the number 1: the client request (c), the server response
        // (s) and XML metadata (m).
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("raw/1_c.txt"));
            // The request line carries an absolute URL, from which the host and the path are
            // taken; ISO-8859-1 writes each character as one byte.
            zip.write("GET http://example.test/page?q=1 HTTP/1.1\r\nHost: example.test\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            zip.putNextEntry(new ZipEntry("raw/1_s.txt"));
            zip.write("HTTP/1.1 404 Not Found\r\nContent-Length: 4\r\n\r\ngone".getBytes(StandardCharsets.ISO_8859_1));
            zip.putNextEntry(new ZipEntry("raw/1_m.xml"));
            // The metadata supplies the start time, the DNS duration of 7 and the client address.
            zip.write(("<Session><SessionTimers ClientBeginRequest=\"2026-01-02T03:04:05.1234567+01:00\" DNSTime=\"7\"/>"
                    + "<SessionFlags><SessionFlag N=\"x-clientip\" V=\"127.0.0.1\"/></SessionFlags></Session>").getBytes(StandardCharsets.UTF_8));
        }
        final Transaction transaction = transactions(loader.importFile(file)).get(0);
        assertEquals("example.test", transaction.getHost());
        assertEquals("/page", transaction.getPath());
        assertEquals(404, transaction.getResponseStatus());
        assertEquals("gone", new String(transaction.getResponseBody(), StandardCharsets.ISO_8859_1));
        assertEquals(7L, transaction.getDnsDuration());
        // The start time applies the +01:00 offset and keeps only milliseconds, so the fraction
        // .1234567 gives 123.
        assertEquals(1767319445123L, transaction.getStartTime().getTime());
        assertEquals(InetAddress.getByName("127.0.0.1"), transaction.getClientAddress());
    }

    /** An Ethernet frame with an IPv4 TCP segment. */
    private static void packet(DataOutputStream out, int seconds, int from, int to, int fromPort, int toPort, int sequence, boolean syn, String data)
            throws Exception {
        final byte[] payload = data.getBytes(StandardCharsets.ISO_8859_1);
        // pcap record header: seconds, zero microseconds, then the captured and original lengths,
        // both 54 plus the payload, made of 14 bytes of Ethernet, 20 of IPv4 and 20 of TCP header.
        out.writeInt(seconds);
        out.writeInt(0);
        out.writeInt(54 + payload.length);
        out.writeInt(54 + payload.length);
        // Ethernet header: twelve zero bytes for both MAC addresses, then EtherType 0x800 for
        // IPv4.
        out.write(new byte[12]);
        out.writeShort(0x800);
        // IPv4 header: version 4 with a five-word header, total length 40 plus the payload, TTL
        // 64, protocol 6 for TCP and a zero checksum, then the source and destination addresses.
        out.writeByte(0x45);
        out.writeByte(0);
        out.writeShort(40 + payload.length);
        out.writeInt(0);
        out.writeByte(64);
        out.writeByte(6);
        out.writeShort(0);
        out.writeInt(from);
        out.writeInt(to);
        // TCP header: ports, sequence number, zero acknowledgement, data offset 0x50 for five
        // words, flags SYN (0x02) for the handshake or PSH and ACK (0x18) for data, window 65535,
        // then a zero checksum and urgent pointer.
        out.writeShort(fromPort);
        out.writeShort(toPort);
        out.writeInt(sequence);
        out.writeInt(0);
        out.writeByte(0x50);
        out.writeByte(syn ? 0x02 : 0x18);
        out.writeShort(65535);
        out.writeInt(0);
        out.write(payload);
    }

    @Test
    void aPcapCaptureImportsItsHttpExchange() throws Exception {
        final File file = new File(dir, "capture.pcap");
        final int client = 0x0a000001, server = 0x0a000002;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // pcap global header: the magic number written big-endian, version 2.4, zero time zone
            // and accuracy, a 65535-byte snapshot length and link type 1 for Ethernet.
            out.writeInt(0xa1b2c3d4);
            out.writeShort(2);
            out.writeShort(4);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(65535);
            out.writeInt(1);
            // One SYN from each side opens the connection; each side's data then starts one past
            // its SYN sequence number, at 1001 and 5001.
            packet(out, 100, client, server, 40000, 80, 1000, true, "");
            packet(out, 100, server, client, 80, 40000, 5000, true, "");
            packet(out, 101, client, server, 40000, 80, 1001, false, "GET /captured HTTP/1.1\r\nHost: web.test\r\n\r\n");
            packet(out, 102, server, client, 80, 40000, 5001, false, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello");
        }
        final List<Transaction> imported = transactions(loader.importFile(file));
        assertEquals(1, imported.size());
        final Transaction transaction = imported.get(0);
        assertEquals("web.test", transaction.getHost());
        assertEquals("/captured", transaction.getPath());
        assertEquals(200, transaction.getResponseStatus());
        assertEquals("hello", new String(transaction.getResponseBody(), StandardCharsets.ISO_8859_1));
        // The start time comes from the request's data packet at second 101, giving 101000 ms, not
        // from the SYNs at second 100.
        assertEquals(101000L, transaction.getStartTime().getTime());
        assertEquals(InetAddress.getByName("10.0.0.2"), transaction.getRemoteAddress());
    }

    @Test
    void amfAndJsonDumpsImportAsOneTransactionEach() throws Exception {
        final File amf = new File(dir, "dump.amf");
        Files.write(amf.toPath(), new byte[] {0, 3, 0, 0});
        final File json = new File(dir, "dump.json");
        Files.writeString(json.toPath(), "{\"a\":1}");
        // Importing both files into one session gives two transactions, both under the host
        // Imported.
        final List<Transaction> imported = transactions(loader.importFilesToSession(new File[] {amf, json}));
        assertEquals(2, imported.size());
        assertEquals("Imported", imported.get(0).getHost());
        // Each dump's path is a slash followed by the file name; the .amf extension gives the
        // response the AMF content type.
        assertEquals("application/x-amf", find(loader.importFile(amf), "/dump.amf").getResponseHeader().getField("Content-Type"));
        // The JSON file's bytes become the response body unchanged.
        assertEquals("{\"a\":1}", new String(find(loader.importFile(json), "/dump.json").getResponseBody(), StandardCharsets.UTF_8));
    }
}
