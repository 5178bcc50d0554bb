/*
 * Streams a Transaction as one JSON object through a Gson JsonWriter: connection details, times,
 * durations, speeds, total size, TLS and ALPN data, notes and error, then nested request and
 * response objects with sizes, content metadata, headers and optionally bodies. The caller calls
 * writeTransaction once per transaction and supplies whatever surrounds the objects, then uses
 * flush or close, which pass straight to the writer. writeHeaders and writeBody each add one named
 * member to the object currently open and add nothing when given null. Bodies are written as text
 * when the decoded text passes a check, otherwise as Base64.
 */
package com.xk72.charles.export;

import com.google.gson.stream.JsonWriter;
import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyUtils;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.Base64;

public final class JsonTransactionWriter implements Closeable, Flushable {

  /**
   * The Gson writer every method writes into; close and flush delegate to it.
   */
  private JsonWriter writer;
  /**
   * When false, request and response objects still carry sizes, content metadata and headers but
   * no body member.
   */
  private boolean includeBodies;

  /**
   * Bodies are included by default.
   */
  public JsonTransactionWriter(JsonWriter writer) {
    this(writer, true);
  }

  public JsonTransactionWriter(JsonWriter writer, boolean includeBodies) {
    this.writer = writer;
    this.includeBodies = includeBodies;
  }

  /**
   * Writes one complete object and nothing around it, so it can be called repeatedly on one
   * writer, for example inside an array the caller opened.
   */
  public final void writeTransaction(Transaction tx) throws IOException {
    writer.beginObject();
    // status is the enum constant's name, or null when the transaction has none.
    writer.name("status").value(tx.getStatus() != null ? tx.getStatus().name() : null);
    writer.name("method").value(tx.getMethod());
    writer.name("protocolVersion").value(tx.getProtocolVersion());
    writer.name("scheme").value(tx.getProtocol());
    writer.name("host").value(tx.getHost());
    // port is left out when it is -1, while actualPort is always written.
    if (tx.getPort() != -1) {
      writer.name("port").value(tx.getPort());
    }
    writer.name("actualPort").value(tx.getActualPort());
    writer.name("path").value(tx.getPath());
    writer.name("query").value(tx.getQuery());
    if (tx.getTunnel() != null) {
      writer.name("tunnel").value(tx.getTunnel());
    }
    if (tx.getKeptAlive() != null) {
      writer.name("keptAlive").value(tx.getKeptAlive());
    }
    if (tx.getWebSocket() != null) {
      writer.name("webSocket").value(tx.getWebSocket());
    }
    writer.name("remoteAddress").value(ExportConverters.formatAddress(tx.getRemoteAddress()));
    writer.name("clientAddress").value(ExportConverters.formatAddress(tx.getClientAddress()));
    // clientPort is written only when it is zero or more.
    if (tx.getClientPort() >= 0) {
      writer.name("clientPort").value(tx.getClientPort());
    }

    writer.name("times").beginObject();
    writer.name("start").value(ExportConverters.formatDate(tx.getStartTime()));
    writer.name("requestBegin").value(ExportConverters.formatDate(tx.getRequestBeginTime()));
    writer.name("requestComplete").value(ExportConverters.formatDate(tx.getRequestCompleteTime()));
    writer.name("responseBegin").value(ExportConverters.formatDate(tx.getResponseBeginTime()));
    writer.name("end").value(ExportConverters.formatDate(tx.getEndTime()));
    writer.endObject();

    writer.name("durations").beginObject();
    writer.name("total").value(AMFRPC.getTotalDuration(tx, null));
    writer.name("dns").value(tx.getDnsDuration());
    writer.name("connect").value(tx.getConnectDuration());
    writer.name("ssl").value(tx.getSslDuration());
    writer.name("request").value(AMFRPC.getRequestDuration(tx, null));
    writer.name("response").value(AMFRPC.getResponseDuration(tx, null));
    writer.name("latency").value(AMFRPC.getLatency(tx, null));
    writer.endObject();

    writer.name("speeds").beginObject();
    writer.name("overall").value(AMFRPC.getOverallSpeed(tx, null));
    writer.name("request").value(AMFRPC.getRequestSpeed(tx, null));
    writer.name("response").value(AMFRPC.getResponseSpeed(tx, null));
    writer.endObject();

    writer.name("totalSize").value(tx.getTotalSize());

    // The ssl and alpn objects appear only when a protocol is known, and cipherSuite only when
    // known; this ssl object is distinct from the ssl duration above.
    if (tx.getSslProtocol() != null) {
      writer.name("ssl").beginObject();
      writer.name("protocol").value(tx.getSslProtocol());
      if (tx.getCipherSuite() != null) {
        writer.name("cipherSuite").value(tx.getCipherSuite());
      }
      writer.endObject();
    }

    if (tx.getAlpnProtocol() != null) {
      writer.name("alpn").beginObject();
      writer.name("protocol").value(tx.getAlpnProtocol());
      writer.endObject();
    }

    if (tx.getNotes() != null) {
      writer.name("notes").value(tx.getNotes());
    }

    if (tx.getException() != null) {
      Exception excp;
      excp = tx.getException();
      // A ProxyException contributes its message alone; any other exception is prefixed with its
      // simple class name, as in "SocketTimeoutException: Read timed out".
      if (excp instanceof ProxyException) {
        writer.name("exception").value(excp.getMessage());
      }
      else {
        writer.name("exception").value(excp.getClass().getSimpleName() + ": " + excp.getMessage());
      }
    }

    writer.name("request").beginObject();
    writer.name("sizes").beginObject();
    // handshake size is written only when positive; headers and body sizes always are.
    if (tx.getRequestHandshakeSize() > 0) {
      writer.name("handshake").value(tx.getRequestHandshakeSize());
    }
    writer.name("headers").value(tx.getRequestHeaderSize());
    writer.name("body").value(tx.getRequestSize());
    writer.endObject();

    Fields header;

    header = tx.getRequestHeader();
    String mimeType = BodyUtils.getMimeType(header);
    writer.name("mimeType").value(mimeType);
    // The request charset is written and also used below to decode the request body as text.
    String charset = BodyUtils.getCharset(header);
    writer.name("charset").value(charset);
    writer.name("contentEncoding").value(tx.getRequestContentEncoding());
    writeHeaders(header);

    if (includeBodies) {
      // For an encoded body the decoded bytes are tried first; if decoding throws, the raw encoded
      // bytes are written with decompressed false, so the output has no decoded flag and the text
      // stays encoded.
      if (tx.isRequestBodyEncoded()) {
        byte[] decoded;
        boolean decompressed;
        try {
          decoded = tx.getDecodedRequestBody();
          decompressed = true;
        }
        catch (IOException e) {
          decoded = tx.getRequestBody();
          decompressed = false;
        }
        writeBody(decoded, charset, decompressed);
      }
      else {
        writeBody(tx.getRequestBody(), charset, false);
      }
    }

    writer.endObject();

    writer.name("response").beginObject();
    // A response status of 0 is left out.
    if (tx.getResponseStatus() != 0) {
      writer.name("status").value(tx.getResponseStatus());
    }

    writer.name("sizes").beginObject();
    if (tx.getResponseHandshakeSize() > 0) {
      writer.name("handshake").value(tx.getResponseHandshakeSize());
    }
    writer.name("headers").value(tx.getResponseHeaderSize());
    writer.name("body").value(tx.getResponseSize());
    writer.endObject();

    // header, mimeType and charset are reused for the response, so the response body below decodes
    // with the response charset.
    header = tx.getResponseHeader();
    mimeType = BodyUtils.getMimeType(header);
    writer.name("mimeType").value(mimeType);
    charset = BodyUtils.getCharset(header);
    writer.name("charset").value(charset);
    writer.name("contentEncoding").value(tx.getResponseContentEncoding());
    writeHeaders(header);

    if (includeBodies) {
      if (tx.isResponseBodyEncoded()) {
        byte[] decoded;
        boolean decompressed;
        try {
          decoded = tx.getDecodedResponseBody();
          decompressed = true;
        }
        catch (IOException e) {
          decoded = tx.getResponseBody();
          decompressed = false;
        }
        writeBody(decoded, charset, decompressed);
      }
      else {
        writeBody(tx.getResponseBody(), charset, false);
      }
    }

    writer.endObject();

    writer.endObject();
  }

  /**
   * A null header adds no header member. firstLine is written only for HttpFields that are not
   * Http2Fields, since HTTP/2 has no textual first line.
   */
  private void writeHeaders(Fields header) throws IOException {
    if (header == null) {
      return;
    }

    writer.name("header").beginObject();
    if (header instanceof HttpFields && !(header instanceof Http2Fields)) {
      HttpFields httpFields;
      httpFields = (HttpFields)header;
      writer.name("firstLine").value(httpFields.getFirstLine());
    }
    writer.name("headers").beginArray();

    String name;
    String value;
    int n;
    int i;

    // Fields are written by index, keeping their order and repeating duplicate names.
    n = header.getFieldCount();
    for (i = 0; i < n; i++) {
      name = header.getFieldName(i);
      value = header.getFieldValue(i);
      writer.beginObject();
      writer.name("name").value(name);
      writer.name("value").value(value);
      writer.endObject();
    }
    writer.endArray();

    writer.endObject();
  }

  /**
   * A null body adds no body member. The bytes are decoded with the given charset; if
   * ExportConverters.containsInvalidXmlChars flags the text, the original bytes go out as Base64
   * with no charset, otherwise the text and its charset are written.
   */
  private void writeBody(byte[] body, String charset, boolean decompressed) throws IOException {
    if (body == null) {
      return;
    }

    String decoded;

    writer.name("body").beginObject();
    decoded = BodyUtils.decode(charset, body);
    if (!ExportConverters.containsInvalidXmlChars(decoded)) {
      writer.name("text").value(decoded);
      writer.name("charset").value(charset);
    }
    else {
      writer.name("encoding").value("base64");
      writer.name("encoded").value(Base64.getEncoder().encodeToString(body));
    }
    // decoded is written only as true, when decompression succeeded; it never appears as false.
    if (decompressed) {
      writer.name("decoded").value(decompressed);
    }
    writer.endObject();
  }

  /**
   * Closes the wrapped JsonWriter, after which no more transactions can be written.
   */
  @Override
  public final void close() throws IOException {
    writer.close();
  }

  @Override
  public final void flush() throws IOException {
    writer.flush();
  }
}
