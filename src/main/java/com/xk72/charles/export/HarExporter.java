/*
 * Writes a collector's transactions as an HTTP Archive (HAR) 1.2 JSON document. writeToStream
 * sorts the transactions with AmfRpcComparator, wraps the stream in a UTF-8 writer and passes a
 * JSONWriter to writeLog, which builds one entry per transaction from its request, response, cache
 * and timing data. writeHeaders, writeCookies and writeParams each emit a JSON array as the value
 * of the key the caller has just written, so each call must follow a key call. Any failure leaves
 * writeToStream unchecked through sneakyThrow, with a JSONException first wrapped in an
 * IOException.
 */
package com.xk72.charles.export;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.lib.CertificateInfo;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.lib.multipart.MultipartParser;
import com.xk72.charles.model.AmfRpcComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.BodyUtils;
import com.xk72.proxy.lib.cookies.Cookie;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONWriter;

public class HarExporter extends AbstractStreamExporter {

  @Override
  public final String getFileExtension() {
    return "har";
  }

  @Override
  public final String getName() {
    return "HTTP Archive";
  }

  /**
   * The list returned by getTransactions is sorted in place before any output is written.
   */
  @Override
  public final void writeToStream(TransactionCollector transactionCollector, OutputStream output) {
    try {
      List<Transaction> transactions;
      transactions = transactionCollector.getTransactions();
      Collections.sort(transactions, new AmfRpcComparator());
      // Closing the writer at the end of the block flushes the buffered UTF-8 output and also
      // closes the caller's stream.
      try (OutputStreamWriter outputWriter = new OutputStreamWriter(output, "UTF-8")) {
        JSONWriter jsonWriter;
        jsonWriter = new JSONWriter(outputWriter);
        try {
          writeLog(jsonWriter, transactions);
        }
        catch (JSONException e) {
          // Wrapping makes a JSON writing error leave as an IOException whose cause is the
          // JSONException.
          throw new IOException(e);
        }
      }
    }
    catch (Throwable e) {
      // The throw keyword gives the compiler a path that ends here; sneakyThrow itself always
      // throws and never returns.
      throw sneakyThrow(e);
    }
  }

  /**
   * Opens the root object and its log object, whose entries array the loop fills; the three
   * closing calls after the loop end the array, the log object and the root object, matching the
   * three openings here.
   */
  private void writeLog(JSONWriter writer, List<Transaction> transactions) {
    int n;
    int i;

    writer.object();
    writer.key("log");
    writer.object();
    writer.key("version").value("1.2");
    writer.key("creator").object().
            key("name").value("Charles Proxy").
            key("version").value(CharlesContext.getInstance().getVersionName()).
            endObject();
    writer.key("entries");
    writer.array();

    // request and response both point at the same Transaction t; the names only mark which half of
    // it each block reads.
    Transaction response;
    Transaction request;

    for (Transaction transaction : transactions) {
      Transaction t;
      t = transaction;

      // Transactions lacking a start or end time produce no entry at all; startedDateTime below
      // needs the start time.
      if (t.getStartTime() == null || t.getEndTime() == null) {
        continue;
      }

      writer.object();
      // The start time is rendered with ISO_OFFSET_DATE_TIME in the JVM's default zone, so the
      // same capture exported under different zones shows different offsets for the same instant.
      writer.key("startedDateTime").
              value(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(t.getStartTime().toInstant().atZone(ZoneId.systemDefault())));
      // time passes 0L as the second argument to AMFRPC.getTotalDuration, unlike the -1L passed
      // for the timings below, where HAR uses -1 for a phase that does not apply.
      writer.key("time").value(AMFRPC.getTotalDuration(t, 0L));

      request = t;
      writer.key("request");
      writer.object();
      writer.key("method").value(request.getMethod());
      writer.key("url").value(request.toURL());
      writer.key("httpVersion").value(request.getProtocolVersion());
      writer.key("cookies");
      // Cookies and headers both come from the request header fields; each helper writes an empty
      // array when there are none.
      writeCookies(request.getRequestHeader(), writer);
      writer.key("headers");
      writeHeaders(request.getRequestHeader(), writer);
      // queryString is written either way, from UrlEncodedParser.forTransaction when a query
      // exists and as an empty array otherwise, so every entry carries the key.
      if (request.getQuery() != null) {
        writer.key("queryString");
        writeParams(UrlEncodedParser.forTransaction(request), writer);
      }
      else {
        writer.key("queryString");
        writer.array();
        writer.endArray();
      }
      // postData appears only for requests with a body; when such a request has no header fields
      // the object is written with no members.
      if (request.hasRequestBody()) {
        writer.key("postData");
        writer.object();
        if (request.getRequestHeader() != null) {
          writer.key("mimeType").value(BodyUtils.getContentType(request.getRequestHeader()));
          // The first matching branch renders the body: form-urlencoded as name/value params,
          // multipart as one param per part, anything else as decoded text.
          if (UrlEncodedParser.isFormUrlEncoded(request.getRequestHeader())) {
            UrlEncodedParser params;
            // The form body is decoded to a string first, and the charset from the request header
            // is passed to the parser with it.
            params = new UrlEncodedParser(request.getDecodedRequestBodyAsString(), BodyUtils.getCharset(request.getRequestHeader()));
            writer.key("params");
            writeParams(params, writer);
          }
          else if (MultipartParser.isMultipart(request.getRequestHeader())) {
            try {
              MultipartParser multipartReader;
              MultipartNameValue part;
              // The parser reads the decoded body stream and gets the full Content-Type value,
              // which for multipart carries the boundary.
              multipartReader = new MultipartParser(request.getDecodedRequestBodyStream(), BodyUtils.getContentType(request.getRequestHeader()));
              writer.key("params");
              writer.array();
              for (i = 0, n = multipartReader.getPartCount(); i < n; i++) {
                writer.object();
                part = multipartReader.getPart(i);
                writer.key("name").value(part.getName());
                // contentType and fileName are written only for parts that have them; a part with
                // neither yields just name and value.
                if (part.getContentType() != null) {
                  writer.key("contentType").value(part.getContentType());
                }
                if (part.getFilename() != null) {
                  writer.key("fileName").value(part.getFilename());
                }
                String v;
                // A part whose content type is set and is not text/plain is Base64-encoded; one
                // with no content type or text/plain is decoded as text with the charset
                // BodyUtils.parseCharset finds. For example image/png gives Base64. The value
                // carries no marker saying which was used.
                if (part.getContentType() != null && !part.getContentType().startsWith("text/plain")) {
                  v = Base64.getEncoder().encodeToString((byte[])part.getValue());
                }
                else {
                  String charset;
                  charset = BodyUtils.parseCharset(part.getContentType());
                  // Parts with no charset, including those with no content type at all, fall back
                  // to UTF-8.
                  if (charset == null) {
                    charset = "UTF-8";
                  }
                  // Charset.forName throws an unchecked exception for an unknown or illegal
                  // charset name; the IOException handler below does not catch it, so it ends the
                  // whole export.
                  v = new String((byte[])part.getValue(), Charset.forName(charset));
                }
                writer.key("value").value(v);
                writer.endObject();
              }
              writer.endArray();
            }
            catch (IOException e) {
              // unreadable multipart body: no params are written
            }
          }
          else {
            // Bodies that are neither form nor multipart go in as decoded text whatever their MIME
            // type.
            writer.key("text").value(request.getDecodedRequestBodyAsString());
          }
        }
        writer.endObject();
      }
      writer.key("headersSize").value(request.getRequestHeaderSize());
      writer.key("bodySize").value(request.getRequestSize());
      writer.endObject();

      response = t;
      writer.key("response");
      writer.object();

      // _charlesStatus is a custom field; HAR allows extra fields whose names start with an
      // underscore.
      writer.key("_charlesStatus").value(t.getStatus());
      writer.key("status").value(response.getResponseStatus());
      // statusText is read only from HttpFields; any other header type, a missing header, or a
      // ProxyException while reading it yields null.
      if (response.getResponseHeader() instanceof HttpFields) {
        try {
          writer.key("statusText").value(((HttpFields)response.getResponseHeader()).getResponseStatusDescription());
        }
        catch (ProxyException e) {
          writer.key("statusText").value(null);
        }
      }
      else {
        writer.key("statusText").value(null);
      }
      // A missing response protocol version becomes an empty string rather than null.
      writer.key("httpVersion").value(response.getResponseProtocolVersion() != null ? response.getResponseProtocolVersion() : "");
      writer.key("cookies");
      writeCookies(response.getResponseHeader(), writer);
      writer.key("headers");
      writeHeaders(response.getResponseHeader(), writer);
      writer.key("content");
      writer.object();
      // content.size is the decoded size; compression is decoded size minus transferred size,
      // written only when positive. For example 10000 decoded bytes sent as 2500 give compression
      // 7500, while equal sizes omit the key.
      writer.key("size").value(response.getDecodedResponseSize());
      if (response.getDecodedResponseSize() - response.getResponseSize() > 0) {
        writer.key("compression").value(response.getDecodedResponseSize() - response.getResponseSize());
      }
      if (response.getResponseHeader() != null) {
        String mimeType;
        // mimeType here uses getContentType, while the text test below uses getMimeType on the
        // same header.
        mimeType = BodyUtils.getContentType(response.getResponseHeader());
        writer.key("mimeType").value(mimeType);
      }
      else {
        writer.key("mimeType").value(null);
      }

      if (response.hasResponseBody()) {
        String mimeType;
        mimeType = BodyUtils.getMimeType(response.getResponseHeader());
        // Only text/ types are written as plain text; every other type, including a missing one,
        // is Base64 with encoding set to base64, so application/json goes out as Base64.
        if (mimeType != null && mimeType.startsWith("text/")) {
          writer.key("text").value(response.getDecodedResponseBodyAsString());
        }
        else {
          try {
            writer.key("text").value(Base64.getEncoder().encodeToString(response.getDecodedResponseBody()));
            writer.key("encoding").value("base64");
          }
          catch (IOException e) {
            // ignore, don't write body
          }
        }
      }
      writer.endObject();
      // The Location header value is copied as is into redirectURL; without it, or without
      // response headers, redirectURL is null.
      if (response.getResponseHeader() != null && response.getResponseHeader().get("Location") != null) {
        writer.key("redirectURL").value(response.getResponseHeader().get("Location"));
      }
      else {
        writer.key("redirectURL").value(null);
      }
      writer.key("headersSize").value(response.getResponseHeaderSize());
      writer.key("bodySize").value(response.getResponseSize());
      // _error holds CertificateInfo's description of the recorded exception and appears only when
      // there is one.
      if (response.getException() != null) {
        writer.key("_error").value(CertificateInfo.describeError(response.getException()));
      }
      writer.endObject();

      // serverIPAddress is the textual IP of the remote address and is omitted when none is known.
      if (t.getRemoteAddress() != null) {
        writer.key("serverIPAddress").value(t.getRemoteAddress().getHostAddress());
      }
      if (t.getNotes() != null) {
        writer.key("comment").value(t.getNotes());
      }
      // cache is always written as an empty object.
      writer.key("cache").object().endObject();

      writer.key("timings");
      writer.object();
      writer.key("dns").value(t.getDnsDuration() != null ? t.getDnsDuration() : -1L);
      // connect includes the SSL time, as HAR defines it: connect 40 and ssl 25 give connect 65
      // and ssl 25. A missing SSL time adds 0; a missing connect time gives -1 even when SSL is
      // known.
      writer.key("connect").value(t.getConnectDuration() != null ? (t.getConnectDuration() + (t.getSslDuration() != null ? t.getSslDuration() : 0)) : -1L);
      writer.key("ssl").value(t.getSslDuration() != null ? t.getSslDuration() : -1L);
      writer.key("send").value(AMFRPC.getRequestDuration(t, -1L));
      writer.key("wait").value(AMFRPC.getLatency(t, -1L));
      writer.key("receive").value(AMFRPC.getResponseDuration(t, -1L));
      writer.endObject();

      writer.endObject();
    }
    writer.endArray();
    writer.endObject();
    writer.endObject();
  }

  /**
   * Writes one name/value object per parameter in parser order; a null value becomes an empty
   * string, so every value is a string.
   */
  private static void writeParams(UrlEncodedParser params, JSONWriter writer) {
    int i;
    int n;
    writer.array();
    for (i = 0, n = params.size(); i < n; i++) {
      writer.object();
      writer.key("name").value(params.getNameAt(i));
      String value = params.getValueAt(i);
      writer.key("value").value(value != null ? value : "");
      writer.endObject();
    }
    writer.endArray();
  }

  /**
   * Writes one object per header field in field order, repeating duplicate names; null headers
   * give an empty array.
   */
  private static void writeHeaders(Fields headers, JSONWriter writer) {
    writer.array();
    if (headers != null) {
      for (int i = 0, n = headers.getFieldCount(); i < n; i++) {
        writer.object();
        writer.key("name").value(headers.getFieldName(i));
        writer.key("value").value(headers.getFieldValue(i));
        writer.endObject();
      }
    }
    writer.endArray();
  }

  /**
   * Lists entries from Cookie.parseHeader, then from SetCookie.parseSetCookies, over the same
   * fields, so request and response headers share this code; Set-Cookie entries add their
   * attributes and a custom _maxAge. Null headers give an empty array.
   */
  private static void writeCookies(Fields headers, JSONWriter writer) {
    writer.array();
    if (headers != null) {
      for (Cookie cookie : Cookie.parseHeader(headers)) {
        writer.object();
        writer.key("name").value(cookie.getName());
        writer.key("value").value(cookie.getValue());
        writer.endObject();
      }
      for (SetCookie setCookie : SetCookie.parseSetCookies(headers)) {
        writer.object();
        writer.key("name").value(setCookie.getName());
        writer.key("value").value(setCookie.getValue());
        writer.key("path").value(setCookie.getPath());
        writer.key("domain").value(setCookie.getDomain());
        writer.key("expires").value(setCookie.getExpires());
        writer.key("httpOnly").value(setCookie.isHttpOnly());
        writer.key("secure").value(setCookie.isSecure());
        writer.key("comment").value(setCookie.getComment());
        writer.key("_maxAge").value(setCookie.getMaxAge());
        writer.endObject();
      }
    }
    writer.endArray();
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so the original throwable is thrown unchanged; T is
    // inferred as RuntimeException at the call sites, so callers need no throws clause.
    throw (T)thrown;
  }

}
