/*
 * Builds one Transaction from the JSON object at the current position of a token reader. read()
 * walks the top-level keys and descends into nested objects for times, durations, TLS, ALPN,
 * request and response. It hands header objects to readHttpFields and readHeaderLine, and body
 * objects to readBody. Each helper consumes exactly one value and leaves the reader just after it,
 * so the walk can continue. Unknown keys are logged and skipped, and a repeated key overwrites the
 * earlier value.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;

import java.util.Base64;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TransactionJsonReader {
  private static final Logger log = LoggerFactory.getLogger("com.xk72.charles.export.TransactionJSONReader");

  /**
   * The reader is shared by every method and is stateful; the helpers assume it is positioned at
   * the start of the value they read.
   */
  private final com.xk72.lib.JsonTokenReader reader;

  public TransactionJsonReader (com.xk72.lib.JsonTokenReader reader) {
    this.reader = reader;
  }

  /**
   * Reads a header object into fields. Http2Fields is used only when the version is exactly
   * "HTTP/2.0"; any other value, including null, gives HttpFields.
   */
  @SneakyThrows
  private HttpFields readHttpFields (String protocolVersion) {
    HttpFields fields = "HTTP/2.0".equals(protocolVersion) ? new Http2Fields() : new HttpFields();
    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      switch (key) {
        case "firstLine":
          fields.setFirstLine(reader.nextStringOrNull());
          break;
        case "headers":
          reader.beginArray();
          while (reader.hasNext()) {
            readHeaderLine(fields);
          }
          reader.endArray();
          break;
        default:
          // Unknown keys are skipped as whole values, nested ones included, so the reader stays
          // aligned with the object.
          log.warn("Ignoring header key: " + key);
          reader.skipValue();
      }
    }
    reader.endObject();
    return fields;
  }

  @SneakyThrows
  private void readHeaderLine (Fields fields) {
    String name = null;
    String value = null;

    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      switch (key) {
        case "name":
          name = reader.nextStringOrNull();
          break;
        case "value":
          value = reader.nextStringOrNull();
          break;
        default:
          log.warn("Ignoring header line key: " + key);
          reader.skipValue();
      }
    }
    reader.endObject();
    // A line without a name is dropped; a null value is still added under its name.
    if (name != null) {
      fields.addField(name, value);
    }
  }

  @SneakyThrows
  private static BodyPayload readBody (com.xk72.lib.JsonTokenReader reader) {
    String encoding = null;
    String encoded = null;
    String charset = null;
    String text = null;
    boolean decoded = false;

    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      switch (key) {
        case "text":
          text = reader.nextStringOrNull();
          break;
        case "charset":
          charset = reader.nextStringOrNull();
          break;
        case "encoding":
          encoding = reader.nextStringOrNull();
          break;
        case "encoded":
          encoded = reader.nextStringOrNull();
          break;
        case "decoded":
          decoded = reader.nextBoolean();
          break;
        default:
          log.warn("Ignoring header key: " + key);
          reader.skipValue();
      }
    }
    reader.endObject();

    // Text takes precedence: when both text and an encoding are present, the encoded form is
    // ignored and the text is encoded with the given charset.
    if (text != null) {
      return new BodyPayload(com.xk72.proxy.lib.BodyUtils.encode(charset, text), decoded);
    }
    else if (encoding != null) {
      if ("base64".equals(encoding)) {
        // Only base64 is accepted; any other encoding name stops the read with
        // IllegalStateException.
        return new BodyPayload(Base64.getDecoder().decode(encoded), decoded);
      }
      else {
        throw new IllegalStateException("Unsupported body encoding: " + encoding);
      }
    }
    else {
      // A null result makes callers leave the existing body and decoded flag untouched.
      return null;
    }
  }

  @SneakyThrows
  public final Transaction read () {
    reader.beginObject();
    Transaction tx = new Transaction();
    while (reader.hasNext()) {
      String name = reader.nextName();
      String s;
      switch (name) {
        case "status":
          // The status is first tried as a ProxyEventStatus constant name, then through
          // Transaction.parseStatus; a JSON null clears it.
          if ((s = reader.nextStringOrNull()) != null) {
            try {
              tx.setStatus(ProxyEventStatus.valueOf(s));
            }
            catch (IllegalArgumentException e) {
              try {
                tx.setStatus(Transaction.parseStatus(s));
              }
              catch (IllegalArgumentException e2) {
                // When both forms fail, the exception from the constant-name attempt is rethrown.
                throw e;
              }
            }
          }
          else {
            tx.setStatus(null);
          }
          break;
        case "method":
          tx.setMethod(reader.nextStringOrNull());
          break;
        case "protocolVersion":
          tx.setProtocolVersion(reader.nextStringOrNull());
          break;
        case "scheme":
          tx.setProtocol(reader.nextStringOrNull());
          break;
        case "host":
          tx.setHost(reader.nextStringOrNull());
          break;
        case "port":
          tx.setPort(reader.nextIntegerOrNull());
          break;
        case "actualPort":
          // Unlike port, actualPort is read with nextInt, which does not take null.
          tx.setActualPort(reader.nextInt());
          break;
        case "path":
          tx.setPath(reader.nextStringOrNull());
          break;
        case "query":
          tx.setQuery(reader.nextStringOrNull());
          break;
        case "remoteAddress":
          tx.setRemoteAddress(ExportConverters.parseAddress(reader.nextStringOrNull()));
          break;
        case "clientAddress":
          tx.setClientAddress(ExportConverters.parseAddress(reader.nextStringOrNull()));
          break;
        case "clientPort":
          tx.setClientPort(reader.nextIntegerOrNull());
          break;
        case "times":
          reader.beginObject();
          while (reader.hasNext()) {
            String timeName = reader.nextName();
            switch (timeName) {
              case "start":
                tx.setStartTime(ExportConverters.parseDate(reader.nextStringOrNull()));
                break;
              case "requestBegin":
                tx.setRequestBeginTime(ExportConverters.parseDate(reader.nextStringOrNull()));
                break;
              case "requestComplete":
                tx.setRequestCompleteTime(ExportConverters.parseDate(reader.nextStringOrNull()));
                break;
              case "responseBegin":
                tx.setResponseBeginTime(ExportConverters.parseDate(reader.nextStringOrNull()));
                break;
              case "end":
                tx.setEndTime(ExportConverters.parseDate(reader.nextStringOrNull()));
                break;
              default:
                log.warn("Ignoring times key: " + timeName);
                reader.skipValue();
            }
          }
          reader.endObject();
          break;
        case "durations":
          reader.beginObject();
          while (reader.hasNext()) {
            String duration = reader.nextName();
            switch (duration) {
              // These four durations are read and discarded; only dns, connect and ssl are stored.
              case "total":
              case "request":
              case "response":
              case "latency":
                reader.skipValue();
                break;
              case "dns":
                tx.setDnsDuration(reader.nextLongOrNull());
                break;
              case "connect":
                tx.setConnectDuration(reader.nextLongOrNull());
                break;
              case "ssl":
                tx.setSslDuration(reader.nextLongOrNull());
                break;
              // An end time here and one under times set the same field, and the later key in the
              // document wins.
              case "end":
                tx.setEndTime(ExportConverters.parseDate(reader.nextStringOrNull()));
                break;
              default:
                log.warn("Ignoring durations key: " + duration);
                reader.skipValue();
            }
          }
          reader.endObject();
          break;
        case "speeds":
          // ignore
          reader.skipValue();
          break;
        case "totalSize":
          // ignore
          reader.skipValue();
          break;
        case "ssl":
          reader.beginObject();
          while (reader.hasNext()) {
            String sslName = reader.nextName();
            switch (sslName) {
              case "protocol":
                tx.setSslProtocol(reader.nextStringOrNull());
                break;
              case "cipherSuite":
                tx.setCipherSuite(reader.nextStringOrNull());
                break;
              default:
                log.warn("Ignoring SSL key: " + sslName);
                reader.skipValue();
            }
          }
          reader.endObject();
          break;
        case "alpn":
          reader.beginObject();
          while (reader.hasNext()) {
            String alpnName = reader.nextName();
            switch (alpnName) {
              case "protocol":
                tx.setAlpnProtocol(reader.nextStringOrNull());
                break;
              default:
                log.warn("Ignoring ALPN key: " + alpnName);
                reader.skipValue();
            }
          }
          reader.endObject();
          break;
        case "request":
          reader.beginObject();
          while (reader.hasNext()) {
            String requestName = reader.nextName();
            switch (requestName) {
              case "header":
                // The header type depends on protocolVersion, so the version must come before
                // "request" in the object. Otherwise, an HTTP/2 header is read into plain
                // HttpFields.
                tx.setRequestHeader(readHttpFields(tx.getProtocolVersion()));
                break;
              case "sizes":
                reader.beginObject();
                while (reader.hasNext()) {
                  String sizeName = reader.nextName();
                  switch (sizeName) {
                    case "body":
                      // The body size uses nextLong, while the header and handshake sizes use
                      // nextInt.
                      tx.setRequestSize(reader.nextLong());
                      break;
                    case "headers":
                      tx.setRequestHeaderSize(reader.nextInt());
                      break;
                    case "handshake":
                      tx.setRequestHandshakeSize(reader.nextInt());
                      break;
                    default:
                      log.warn("Ignoring request size key: " + sizeName);
                      reader.skipValue();
                  }
                }
                reader.endObject();
                break;
              case "body":
                // A body with neither text nor encoding leaves any body already set unchanged.
                BodyPayload body = readBody(reader);
                if (body != null) {
                  tx.setRequestBody(body.data);
                  tx.setRequestBodyDecoded(body.decoded);
                }
                break;
              case "mimeType":
              case "contentEncoding":
              case "charset":
                reader.skipValue();
                break;
              default:
                log.warn("Ignoring request key: " + requestName);
                reader.skipValue();
            }
          }
          reader.endObject();
          break;
        case "response":
          reader.beginObject();
          while (reader.hasNext()) {
            String responseName = reader.nextName();
            switch (responseName) {
              case "header":
                // As with the request, the response header type depends on a protocolVersion read
                // earlier.
                tx.setResponseHeader(readHttpFields(tx.getProtocolVersion()));
                break;
              case "sizes":
                reader.beginObject();
                while (reader.hasNext()) {
                  String sizeName = reader.nextName();
                  switch (sizeName) {
                    case "body":
                      tx.setResponseSize(reader.nextLong());
                      break;
                    case "headers":
                      tx.setResponseHeaderSize(reader.nextInt());
                      break;
                    case "handshake":
                      tx.setResponseHandshakeSize(reader.nextInt());
                      break;
                    default:
                      log.warn("Ignoring response size key: " + sizeName);
                      reader.skipValue();
                  }
                }
                reader.endObject();
                break;
              case "body":
                BodyPayload body = readBody(reader);
                if (body != null) {
                  tx.setResponseBody(body.data);
                  tx.setResponseBodyDecoded(body.decoded);
                }
                break;
              // The response status here is discarded; the transaction status comes only from the
              // top-level "status" key.
              case "status":
              case "mimeType":
              case "contentEncoding":
              case "charset":
                reader.skipValue();
                break;
              default:
                log.warn("Ignoring response key: " + responseName);
                reader.skipValue();
            }
          }
          reader.endObject();
          break;
        case "tunnel":
          tx.setTunnel(reader.nextBoolean());
          break;
        case "keptAlive":
          tx.setKeptAlive(reader.nextBoolean());
          break;
        case "webSocket":
          tx.setWebSocket(reader.nextBoolean());
          break;
        case "notes":
          // nextString and not nextStringOrNull is used here and for the exception, unlike the
          // other string fields.
          tx.setNotes(reader.nextString());
          break;
        case "exception":
          // Only the message is read; it is wrapped in a new ProxyException.
          tx.setException(new ProxyException(reader.nextString()));
          break;
        default:
          // Unknown top-level keys are skipped whole, so extra fields do not stop the read.
          log.warn("Ignoring transaction key: " + name);
          reader.skipValue();
      }
    }
    // Closes the transaction object, leaving the reader positioned after it for the next value.
    reader.endObject();
    return tx;
  }
}
