/*
 * Reads a SAZ zip archive into a Session. Only entries named raw/<digits>_… are used, and the
 * digits group them into one Transaction each. A _c.txt entry is parsed as the HTTP request, a
 * _s.txt entry as the response, and a _m.xml entry as metadata whose timers and flags fill in
 * times, durations, addresses, ports, sizes and notes. Entries are found through a shared
 * id-to-Transaction map, so they may appear in any order. Once the archive is read, transactions
 * are added to the session in string-sorted id order.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.proxy.lib.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class SessionSazImporter implements ExportConverters {
  private static final Logger log = LoggerFactory.getLogger("com.xk72.charles.export.SessionSazImporter");

  /**
   * Turns a SAZ timestamp string into a Date, or null when the input is null or is the zero date.
   * Throws ParseException when the normalized text lacks fractional seconds or a zone offset.
   */
  private static Date parseFiddlerDate (String date) throws ParseException {
    if (null == date) {
      return null;
    }
    // Cuts fractional seconds to at most three digits so they fit the SSS pattern. For example,
    // ".1234567" becomes ".123".
    date = date.replaceFirst("(\\.[0-9]{1,3})[0-9]*", "$1");
    // Drops the colon from the zone offset so Z can parse it. For example, "+01:00" becomes
    // "+0100".
    date = date.replaceFirst("([-+][0-9]+):([0-9]+)", "$1$2");
    // This runs after normalization; the zero literal has no fraction or offset, so it is
    // unchanged by the two replacements and must be caught before it reaches the stricter format.
    if (date.equals("0001-01-01T00:00:00")) {
      // this zero date means no date is set
      return null;
    }
    // A new formatter is made on every call. Input without both ".SSS" and an offset fails here
    // with ParseException.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    return format.parse(date);
  }

  /**
   * Returns the one Transaction for an entry number, creating and registering it on first use.
   * Request, response and metadata entries with the same number therefore fill the same object,
   * whatever their order in the archive.
   */
  private static Transaction getOrCreateTransaction (final String id,
                                                     final Map<String, Transaction> txs) {
    Transaction tx = txs.get(id);
    if (tx == null) {
      tx = new Transaction();
      txs.put(id, tx);
    }
    return tx;
  }

  /**
   * Wraps the stream in a chunked decoder when Transfer-Encoding is chunked and marks the body, of
   * the response or the request, as decoded. Other transfer encodings pass through unchanged.
   */
  private static InputStream decodeChunked (
      final Transaction transaction,
      final HttpFields headers,
      final InputStream stream,
      final boolean response) {
    InputStream transferIn = stream;
    String transferEncoding = headers.getField("Transfer-Encoding");
    // Only a header value equal to "chunked", ignoring case, matches. A value such as "gzip,
    // chunked" is left undecoded.
    if (transferEncoding != null && transferEncoding.equalsIgnoreCase("chunked")) {
      transferIn = new ChunkedInputStream(stream);
      if (response) {
        transaction.setResponseBodyDecoded(true);
      } else {
        transaction.setRequestBodyDecoded(true);
      }
    }
    return transferIn;
  }

  /**
   * Parses one raw request entry. It reads the headers, buffers the whole body, then derives the
   * method, protocol version and target. Always returns true; IOException from reading propagates.
   */
  private static boolean readRequest (
      final InputStream file,
      final Transaction tx
  ) throws IOException {
    final HttpHeaderReader in = new HttpHeaderReader(file);
    final HttpFields headers = in.readHeaders(true);
    // The header is stored before the body is read, so it is kept even if later steps fail.
    tx.setRequestHeader(headers);

    final ByteArrayOutputStream exposer = new ByteArrayOutputStream();
    // The body is read to the end into memory; with chunked encoding, the chunk framing is
    // removed.
    try (InputStream transferIn = decodeChunked(tx, headers, in, false)) {
      com.xk72.util.StreamUtils.copy(transferIn, exposer);
    }

    // A ProxyException anywhere in this block is swallowed. The transaction may then lack its
    // method, host or port, but the body below is still stored.
    try {
      tx.setMethod(headers.getRequestMethod());
      tx.setProtocolVersion(headers.getRequestProtocolVersion());

      if ("CONNECT".equals(tx.getMethod())) {
        String target = headers.getRequestString();
        // lastIndexOf splits on the final colon. For example, "host.example:8443" gives host
        // "host.example" and port 8443, and "[::1]:443" gives host "[::1]".
        int ix = target.lastIndexOf(':');
        if (ix == -1) {
          throw new ProxyException("CONNECT request didn't include a port: " + target);
        }
        String host = target.substring(0, ix);
        // A non-numeric port throws NumberFormatException, which the ProxyException catch below
        // does not cover.
        int port = Integer.parseInt(target.substring(ix + 1));
        tx.setProtocol("https");
        tx.setHost(host);
        tx.setPort(port);
      }
      else {
        // When the request target is not a full URL, for example "/index.html", the host comes
        // from the Host header and the raw target becomes the file.
        try {
          tx.setURL(UrlUtil.parseUrl(headers.getRequestString()));
        }
        catch (MalformedURLException e) {
          tx.setHost(headers.getHost());
          tx.setFile(headers.getRequestString());
        }
      }
    }
    catch (ProxyException e) {
      // ignore
    }

    // An empty body leaves the request body and size unset rather than storing a zero-length
    // array.
    if (exposer.size() > 0) {
      tx.setRequestBody(exposer.toByteArray());
      tx.setRequestSize(exposer.size());
    }

    return true;
  }

  /**
   * Parses one raw response entry into headers and a buffered body, then marks the transaction
   * COMPLETE. Always returns true; IOException from reading propagates.
   */
  private static boolean readResponse (
      final InputStream file,
      final Transaction tx
  ) throws IOException {
    final HttpHeaderReader in = new HttpHeaderReader(file);
    final HttpFields headers = in.readHeaders(false);

    final ByteArrayOutputStream exposer = new ByteArrayOutputStream();
    try (InputStream transferIn = decodeChunked(tx, headers, in, true)) {
      com.xk72.util.StreamUtils.copy(transferIn, exposer);
    }

    tx.setResponseHeader(headers);

    // The response size set here is the decoded body length. The metadata entry's
    // x-responsebodytransferlength also sets it, and whichever entry comes later in the archive
    // wins.
    if (exposer.size() > 0) {
      tx.setResponseBody(exposer.toByteArray());
      tx.setResponseSize(exposer.size());
    }

    tx.setStatus(ProxyEventStatus.COMPLETE);

    return true;
  }

  @Override
  @SneakyThrows
  public final Session readSessionInto (File saz, Session session) {
    if (session == null) {
      session = new Session();
    }

    // Captures the leading digits of an entry name. For example, "raw/12_c.txt" yields "12";
    // "raw/abc_c.txt" and names outside raw/ do not match and are skipped.
    final Pattern fileParser = Pattern.compile("^raw/([0-9]+)_.*");
    final Map<String, Transaction> txsById = new HashMap<>();
    try (final ZipFile zip = new ZipFile(saz)) {
      final Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements()) {
        final ZipEntry entry = entries.nextElement();
        final String save = entry.getName();
        final Matcher m = fileParser.matcher(save);
        if (m.matches()) {
          final String group = m.group(1);
          if (group == null) continue;
          // Dispatch is by suffix alone; a matching entry with any other ending is ignored.
          if (save.endsWith("_c.txt")) {
            readRequest(zip.getInputStream(entry), getOrCreateTransaction(group, txsById));
          }
          else if (save.endsWith("_m.xml")) {
            try (final InputStream is = zip.getInputStream(entry)) {
              final Transaction transaction = getOrCreateTransaction(group, txsById);
              final FiddlerSession meta = new FiddlerSession();
              try {
                // Any SAX or configuration failure becomes an IOException, which aborts the whole
                // import, not just this entry.
                final SAXParserFactory saxFactory = SAXParserFactory.newDefaultInstance();
                // keep external entities and DTDs out of the metadata parse
                saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                final SAXParser parser = saxFactory.newSAXParser();
                final XMLReader reader = parser.getXMLReader();
                reader.setContentHandler(new FiddlerTimersHandler(meta));
                final InputSource is0 = new InputSource(is);
                reader.parse(is0);
              }
              catch (SAXException | ParserConfigurationException e) {
                throw new IOException("Failed to parse metadata XML", e);
              }

              // meta was passed to the content handler above and is read only after parsing
              // completes.
              final FiddlerSessionTimers timer = meta.getSessionTimers();
              try {
                // The start time and the request-begin time both come from the same
                // ClientBeginRequest value.
                transaction.setStartTime(parseFiddlerDate(timer.getClientBeginRequest()));
                transaction.setRequestBeginTime(parseFiddlerDate(timer.getClientBeginRequest()));
                transaction.setRequestCompleteTime(parseFiddlerDate(timer.getClientDoneRequest()));
                transaction.setResponseBeginTime(parseFiddlerDate(timer.getServerBeginResponse()));
                transaction.setEndTime(parseFiddlerDate(timer.getClientDoneResponse()));
                // A zero duration is stored as null, so a metadata duration of exactly 0 ms cannot
                // be told apart from one that is absent.
                transaction.setDnsDuration(timer.getDnsTime() != 0 ? timer.getDnsTime() : null);
                transaction.setConnectDuration(timer.getTcpConnectTime() != 0 ? timer.getTcpConnectTime() : null);
                transaction.setSslDuration(timer.getHttpsHandshakeTime() != 0 ? timer.getHttpsHandshakeTime() : null);
              }
              catch (ParseException e) {
                log.warn("SAZ: Failed to parse metadata date: " + e, e);
              }

              if (meta.getFlag("x-clientip") != null) {
                // For an IP literal, InetAddress.getByName does no lookup; a host name would be
                // resolved.
                transaction.setClientAddress(InetAddress.getByName(meta.getFlag("x-clientip")));
              }
              if (meta.getFlag("x-clientport") != null) {
                // A non-numeric port flag throws NumberFormatException, which ends the whole
                // import.
                transaction.setClientLocalPort(Integer.parseInt(meta.getFlag("x-clientport")));
              }
              if (meta.getFlag("x-hostip") != null) {
                transaction.setRemoteAddress(InetAddress.getByName(meta.getFlag("x-hostip")));
              }
              if (meta.getFlag("x-egressport") != null) {
                transaction.setRemoteLocalPort(Integer.parseInt(meta.getFlag("x-egressport")));
              }
              if (meta.getFlag("x-responsebodytransferlength") != null) {
                // Thousands separators are removed first. For example, "1,234" becomes 1234.
                transaction.setResponseSize(Long.parseLong(
                    meta.getFlag("x-responsebodytransferlength")
                        .replace(",", "")));
              }
              // When the flag is missing, parseBoolean(null) leaves the connection not marked as
              // kept alive.
              transaction.setKeptAlive(meta.isPipeReused());
              final StringBuilder note = new StringBuilder();
              if (meta.getFlag("x-processinfo") != null) {
                note.append("Client Process: " + meta.getFlag("x-processinfo") + "\n");
              }
              // Notes are set only when there is process info; trim removes the trailing newline.
              if (note.length() > 0) {
                transaction.setNotes(note.toString().trim());
              }
            }
          }
          else if (save.endsWith("_s.txt")) {
            readResponse(zip.getInputStream(entry), getOrCreateTransaction(group, txsById));
          }
        }
      }
    }

    // The ids are sorted as strings, not numbers. For example, "10", "2" and "9" are added in that
    // order.
    final List<String> ids = new ArrayList<>(txsById.keySet());
    Collections.sort(ids);
    for (final String id : ids) {
      final Transaction transaction = txsById.get(id);
      session.addTransaction(transaction);
    }

    return session;
  }

  /**
   * What a SAZ metadata entry says of one session: its timers, its flags and whether its
   * connection was reused.
   */
  static final class FiddlerSession {
    private FiddlerSessionTimers sessionTimers = new FiddlerSessionTimers();
    /**
     * Flag names map to raw values; getFlag returns null for a name never set, and setting it
     * again replaces the value.
     */
    private final Map<String, String> flags = new HashMap<>();
    private boolean pipeReused;

    FiddlerSessionTimers getSessionTimers () {
      return sessionTimers;
    }

    void setSessionTimers (FiddlerSessionTimers sessionTimers) {
      this.sessionTimers = sessionTimers;
    }

    String getFlag (String name) {
      return flags.get(name);
    }

    void setFlag (String name, String value) {
      flags.put(name, value);
    }

    boolean isPipeReused () {
      return pipeReused;
    }

    void setPipeReused (String reused) {
      // Only "true", in any case, gives true; null or any other text gives false.
      pipeReused = Boolean.parseBoolean(reused);
    }
  }

  /**
   * The times of a SAZ session as written, and its measured durations in milliseconds.
   */
  static final class FiddlerSessionTimers {
    private String clientConnected;
    private String clientBeginRequest;
    private String clientDoneRequest;
    private String serverConnected;
    private String fiddlerBeginRequest;
    private String serverGotRequest;
    private String serverBeginResponse;
    private String serverDoneResponse;
    private String clientBeginResponse;
    private String clientDoneResponse;
    /**
     * The durations default to 0, which readSessionInto treats as not measured.
     */
    private long gatewayTime;
    private long dnsTime;
    private long tcpConnectTime;
    private long httpsHandshakeTime;

    void setClientConnected (String value) {
      clientConnected = value;
    }

    String getClientBeginRequest () {
      return clientBeginRequest;
    }

    void setClientBeginRequest (String value) {
      clientBeginRequest = value;
    }

    String getClientDoneRequest () {
      return clientDoneRequest;
    }

    void setClientDoneRequest (String value) {
      clientDoneRequest = value;
    }

    void setServerConnected (String value) {
      serverConnected = value;
    }

    void setFiddlerBeginRequest (String value) {
      fiddlerBeginRequest = value;
    }

    void setServerGotRequest (String value) {
      serverGotRequest = value;
    }

    String getServerBeginResponse () {
      return serverBeginResponse;
    }

    void setServerBeginResponse (String value) {
      serverBeginResponse = value;
    }

    void setServerDoneResponse (String value) {
      serverDoneResponse = value;
    }

    void setClientBeginResponse (String value) {
      clientBeginResponse = value;
    }

    String getClientDoneResponse () {
      return clientDoneResponse;
    }

    void setClientDoneResponse (String value) {
      clientDoneResponse = value;
    }

    void setGatewayTime (long value) {
      gatewayTime = value;
    }

    long getDnsTime () {
      return dnsTime;
    }

    void setDnsTime (long value) {
      dnsTime = value;
    }

    long getTcpConnectTime () {
      return tcpConnectTime;
    }

    void setTcpConnectTime (long value) {
      tcpConnectTime = value;
    }

    long getHttpsHandshakeTime () {
      return httpsHandshakeTime;
    }

    void setHttpsHandshakeTime (long value) {
      httpsHandshakeTime = value;
    }
  }
}
