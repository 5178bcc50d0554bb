/*
 * Reads a HAR JSON file as a token stream and turns each entry of its log into a Transaction that
 * is added to a Session. readSessionInto opens the reader and hands the "log" object to parseLog,
 * which walks the entries array and passes the request, response, timings, postData and headers
 * objects to helper parsers that write straight into the current Transaction. Each helper reads
 * exactly the value it was handed and skips keys it does not know, so the reader is left before
 * the next sibling key. Header rebuilding runs only after a request or response object is fully
 * read, because method, URL, version and status may come in any key order. Send, wait and receive
 * timings are held in a TransactionTimeShifter and applied once the whole entry has been read.
 */
package com.xk72.charles.export;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonToken;
import com.xk72.charles.lib.AbstractFormBodyBuilder;
import com.xk72.charles.lib.FormUrlEncodedBodyBuilder;
import com.xk72.charles.lib.UrlCodec;
import com.xk72.charles.lib.multipart.MultipartBoundaries;
import com.xk72.charles.lib.multipart.MultipartFormBodyBuilder;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.lib.JsonTokenReader;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyUtils;
import com.xk72.proxy.lib.UrlUtil;
import lombok.SneakyThrows;

import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * Holds no fields; all parsing state lives in locals and in the Transaction being filled.
 */
public final class HarImporter implements ExportConverters {

  @Override
  @SneakyThrows
  public Session readSessionInto(File file, Session session) {
    // A null session yields a fresh one; otherwise the imported transactions are added to the
    // session passed in, which is then returned.
    if (session == null) session = new Session();

    // Try-with-resources closes the token reader and the FileReader it wraps, even when parsing
    // throws; SneakyThrows lets the checked IO and parse errors escape undeclared.
    try (JsonTokenReader reader = new JsonTokenReader(new FileReader(file))) {
      reader.beginObject();
      while (reader.hasNext()) {
        final String name = reader.nextName();
        if ("log".equals(name)) {
          parseLog(reader, session);
        }
      }
      reader.endObject();
    }

    return session;
  }

  @SneakyThrows
  private void parseLog(JsonTokenReader reader, Session session) {
    reader.beginObject();
    while (reader.hasNext()) {
      final String name = reader.nextName();
      if ("creator".equals(name)) {
        // creator name and version are not used
        reader.beginObject();
        while (reader.hasNext()) {
          reader.nextName();
          reader.skipValue();
        }
        reader.endObject();
      } else if ("entries".equals(name)) {
        reader.beginArray();
        while (reader.hasNext()) {
          // Every entry starts as COMPLETE; a "_charlesStatus" key in its response can replace or
          // clear that status.
          Transaction tx = new Transaction();
          TransactionTimeShifter transactionTimings = null;
          // Holds "time" when it arrives before "startedDateTime", e.g. time 250.4 read first,
          // then a start at 10:00:00.000, gives an end time of 10:00:00.250 once the start is
          // parsed.
          Long duration = null;
          tx.setStatus(ProxyEventStatus.COMPLETE);
          reader.beginObject();
          while (reader.hasNext()) {
            final String entryName = reader.nextName();
            if ("startedDateTime".equals(entryName)) {
              try {
                // The start of the entry doubles as the moment the request began.
                tx.setStartTime(parseDate2(reader.nextString()));
                tx.setRequestBeginTime(tx.getStartTime());
              } catch (ParseException e) {
                // The checked ParseException is rewrapped as Gson's unchecked JsonParseException.
                throw new JsonParseException(e.getMessage(), e);
              }
              if (duration != null) {
                tx.setEndTime(new Date(tx.getStartTime().getTime() + duration));
              }
            } else if ("time".equals(entryName)) {
              // Fractional HAR milliseconds are rounded, so 12.5 becomes 13 and 12.4 becomes 12.
              final long millis = Math.round(reader.nextDouble());
              if (tx.getStartTime() != null) {
                tx.setEndTime(new Date(tx.getStartTime().getTime() + millis));
              } else {
                duration = millis;
              }
            } else if ("request".equals(entryName)) {
              parseRequest(reader, tx);
            } else if ("response".equals(entryName)) {
              parseResponse(reader, tx);
            } else if ("serverIPAddress".equals(entryName)) {
              // An IP literal is parsed without a lookup; any other string goes through name
              // resolution, and a failure escapes through SneakyThrows.
              tx.setRemoteAddress(InetAddress.getByName(reader.nextString()));
            } else if ("comment".equals(entryName)) {
              tx.appendNotes(reader.nextString());
            } else if ("timings".equals(entryName)) {
              // Held rather than applied at once, so it runs after the entry object closes and
              // every other key of the entry has been read.
              transactionTimings = parseTimings(reader, tx);
            } else {
              reader.skipValue();
            }
          }
          reader.endObject();
          if (transactionTimings != null) {
            transactionTimings.applyTo(tx);
          }
          session.addTransaction(tx);
        }
        reader.endArray();
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();
  }

  /**
   * Tries ISO-8601 with an offset such as Z or +02:00 first, then a pattern whose Z accepts an
   * offset without a colon such as +0200. When both fail, the ParseException carries the message
   * of the first failure and error offset 0.
   */
  private static Date parseDate2(String date) throws ParseException {
    try {
      return Date.from(OffsetDateTime.parse(date).toInstant());
    } catch (IllegalArgumentException | DateTimeParseException e) {
      try {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date);
      } catch (ParseException ignored) {
      }
      throw new ParseException(e.getMessage(), 0);
    }
  }

  @SneakyThrows
  private static TransactionTimeShifter parseTimings(JsonTokenReader reader, Transaction tx) {
    Long send = null;
    Long wait = null;
    Long receive = null;

    reader.beginObject();
    while (reader.hasNext()) {
      final String timingName = reader.nextName();
      if ("dns".equals(timingName)) {
        tx.setDnsDuration(readMillis(reader));
      } else if ("connect".equals(timingName)) {
        tx.setConnectDuration(readMillis(reader));
      } else if ("ssl".equals(timingName)) {
        tx.setSslDuration(readMillis(reader));
      } else if ("send".equals(timingName)) {
        send = readMillis(reader);
      } else if ("wait".equals(timingName)) {
        wait = readMillis(reader);
      } else if ("receive".equals(timingName)) {
        receive = readMillis(reader);
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();

    // For example connect 120 and ssl 80 leave a connect duration of 40, so the SSL handshake is
    // not counted twice.
    if (tx.getConnectDuration() != null && tx.getSslDuration() != null) {
      // HAR connect time includes the SSL time
      tx.setConnectDuration(tx.getConnectDuration() - tx.getSslDuration());
    }
    return new TransactionTimeShifter(send, wait, receive);
  }

  @SneakyThrows
  private static Long readMillis(JsonTokenReader reader) {
    // HAR uses -1 for a timing that does not apply; after rounding, any value from -1.5 up to just
    // under -0.5 also lands on -1 and so becomes null.
    final long millis = Math.round(reader.nextDouble());
    return millis == -1 ? null : millis;
  }

  @SneakyThrows
  private void parseRequest(JsonTokenReader reader, Transaction tx) {
    // Only the version from this request object; it decides below whether the header is rebuilt as
    // HTTP/2 or HTTP/1.x.
    String httpVersion = null;
    reader.beginObject();
    while (reader.hasNext()) {
      final String requestName = reader.nextName();
      if ("method".equals(requestName)) {
        tx.setMethod(reader.nextStringOrNull());
      } else if ("headers".equals(requestName)) {
        Fields fields = parseHeaders(reader);
        tx.setRequestHeader(fields);
      } else if ("headersSize".equals(requestName)) {
        int s = reader.nextInt();
        // Negative sizes, HAR's -1 for unknown, leave the size unset instead of storing it.
        if (s >= 0) {
          tx.setRequestHeaderSize(s);
        }
      } else if ("bodySize".equals(requestName)) {
        int s = reader.nextInt();
        if (s >= 0) {
          tx.setRequestSize(s);
        }
      } else if ("url".equals(requestName)) {
        tx.setURL(UrlUtil.parseUrl(reader.nextString()));
      } else if ("httpVersion".equals(requestName)) {
        String protocolVersion = reader.nextStringOrNull();
        httpVersion = normalizeHttpVersion(protocolVersion);
        tx.setProtocolVersion(httpVersion);
      } else if ("queryString".equals(requestName)) {
        // Rebuilds the query as encoded name=value pairs joined by '&', e.g. entries a=1 and b=2
        // give "a=1&b=2".
        StringBuilder query = new StringBuilder();
        reader.beginArray();
        while (reader.hasNext()) {
          String qname = null;
          String qvalue = null;
          reader.beginObject();
          while (reader.hasNext()) {
            final String qnvName = reader.nextName();
            if ("name".equals(qnvName)) {
              qname = reader.nextString();
            } else if ("value".equals(qnvName)) {
              qvalue = reader.nextString();
            } else {
              reader.skipValue();
            }
          }
          reader.endObject();
          query.append(UrlCodec.encode(qname)).append('=').append(UrlCodec.encode(qvalue)).append('&');
        }
        reader.endArray();
        String queryString = null;
        if (query.length() > 0) {
          // Drops the trailing '&' added after the last pair; an empty array leaves the query
          // null.
          query.setLength(query.length() - 1);
          queryString = query.toString();
        }
        tx.setQuery(queryString);
      } else if ("postData".equals(requestName)) {
        parsePostData(reader, tx);
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();

    // HTTP/2: put the pseudo-headers first, then the other headers in their original order
    if (tx.getMethod() != null && tx.getFile() != null && tx.getRequestHeader() != null) {
      Fields rh = tx.getRequestHeader();
      if ("HTTP/2.0".equalsIgnoreCase(httpVersion)) {
        Http2Fields fields = new Http2Fields();
        // Two passes over the same list: pseudo-headers such as :method and :path first, then
        // every other header, each pass keeping the original order.
        for (int i = 0; i < rh.getFieldCount(); i++) {
          final String name = rh.getFieldName(i);
          if (name.startsWith(":")) {
            fields.addField(name, rh.getFieldValue(i));
          }
        }
        for (int i = 0; i < rh.getFieldCount(); i++) {
          final String name = rh.getFieldName(i);
          if (!name.startsWith(":")) {
            fields.addField(name, rh.getFieldValue(i));
          }
        }
        tx.setRequestHeader(fields);
      } else { // HTTP/1.x
        // Any version other than HTTP/2.0, including none at all, gets an HTTP/1.x request line
        // such as "GET /index.html HTTP/1.1".
        HttpFields fields = new HttpFields();
        fields.concat(rh);
        if (httpVersion == null) {
          httpVersion = "HTTP/1.1";
        }
        fields.setFirstLine(tx.getMethod() + " " + tx.getFile() + " " + httpVersion);
        tx.setRequestHeader(fields);
      }
    }
  }

  /**
   * Canonicalises the case of the three known versions, so "http/1.1" becomes "HTTP/1.1"; any
   * other value, null included, is returned unchanged.
   */
  private static String normalizeHttpVersion(String httpVersion) {
    if ("HTTP/1.0".equalsIgnoreCase(httpVersion)) {
      return "HTTP/1.0";
    } else if ("HTTP/1.1".equalsIgnoreCase(httpVersion)) {
      return "HTTP/1.1";
    } else if ("HTTP/2.0".equalsIgnoreCase(httpVersion)) {
      return "HTTP/2.0";
    } else {
      return httpVersion;
    }
  }

  @SneakyThrows
  private static void parseResponse(JsonTokenReader reader, Transaction tx) {
    // -1 marks that no "status" key was read; the HTTP/1.x status line is built only once it has
    // changed.
    int status = -1;
    String statusText = null;
    String httpVersion = null;
    reader.beginObject();
    while (reader.hasNext()) {
      final String responseName = reader.nextName();
      if ("_charlesStatus".equals(responseName)) {
        final String charlesStatus = reader.nextStringOrNull();
        if (charlesStatus != null) {
          // try the enum constant name first, then the status names known to Transaction
          try {
            tx.setStatus(ProxyEventStatus.valueOf(charlesStatus));
          } catch (IllegalArgumentException e) {
            try {
              tx.setStatus(Transaction.parseStatus(charlesStatus));
            } catch (IllegalArgumentException ignored) {
              // When neither lookup knows the name, the error from the enum lookup is rethrown,
              // not the one from parseStatus.
              throw e;
            }
          }
        } else {
          // An explicit JSON null clears the COMPLETE status set for every new entry.
          tx.setStatus(null);
        }
      } else if ("status".equals(responseName)) {
        status = reader.nextInt();
      } else if ("statusText".equals(responseName)) {
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
        } else {
          statusText = reader.nextString();
        }
      } else if ("httpVersion".equals(responseName)) {
        httpVersion = normalizeHttpVersion(reader.nextString());
      } else if ("headers".equals(responseName)) {
        Fields fields = parseHeaders(reader);
        tx.setResponseHeader(fields);
      } else if ("headersSize".equals(responseName)) {
        int s = reader.nextInt();
        if (s >= 0) {
          tx.setResponseHeaderSize(s);
        }
      } else if ("bodySize".equals(responseName)) {
        int s = reader.nextInt();
        if (s >= 0) {
          tx.setResponseSize(s);
        }
      } else if ("content".equals(responseName)) {
        String text = null;
        String encoding = null;
        reader.beginObject();
        while (reader.hasNext()) {
          final String contentName = reader.nextName();
          if ("text".equals(contentName)) {
            text = reader.nextString();
          } else if ("encoding".equals(contentName)) {
            encoding = reader.nextString();
          } else {
            reader.skipValue();
          }
        }
        reader.endObject();
        // Base64 text is decoded to raw bytes and any other text is stored as UTF-8; without a
        // "text" key the body and its decoded flag stay untouched.
        if (text != null) {
          if ("base64".equals(encoding)) {
            tx.setResponseBody(Base64.getDecoder().decode(text));
          } else {
            tx.setResponseBody(text.getBytes("UTF-8"));
          }
          tx.setResponseBodyDecoded(true);
        }
      } else if ("comment".equals(responseName)) {
        tx.appendNotes(reader.nextString());
      } else if ("_error".equals(responseName)) {
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
        } else {
          // A non-null "_error" string is kept on the transaction as its exception.
          tx.setException(new ImportedTransactionErrorException(reader.nextString()));
        }
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();

    // Falls back to the request's version, which is only known here if "request" came before
    // "response" in the entry.
    if (httpVersion == null) {
      httpVersion = tx.getProtocolVersion();
    }

    // HTTP/2: put the pseudo-headers first, then the other headers in their original order
    if (tx.getResponseHeader() != null) {
      Fields rh = tx.getResponseHeader();
      // Anything that is not HTTP/2.0, including an unknown version, takes the HTTP/1.x branch.
      boolean h1res = !"HTTP/2.0".equalsIgnoreCase(httpVersion);
      if (!h1res) {
        // HTTP/2 response
        Http2Fields fields = new Http2Fields();
        boolean statusAdded = false;
        for (int i = 0; i < rh.getFieldCount(); i++) {
          final String name = rh.getFieldName(i);
          if (name.startsWith(":")) {
            fields.addField(name, rh.getFieldValue(i));
          } else if ("status".equals(name)) {
            // a plain 'status' header matching the status code becomes the ':status' pseudo-header
            final String value = rh.getFieldValue(i);
            try {
              // For example status 404 with a header "status: 404" yields ":status: 404"; a value
              // that is not a number or differs from the status code is skipped here.
              if (Integer.parseInt(value) == status) {
                statusAdded = true;
                fields.addField(":status", value);
              }
            } catch (RuntimeException ignored) {
            }
          }
        }
        for (int i = 0; i < rh.getFieldCount(); i++) {
          final String name = rh.getFieldName(i);
          // avoid writing status again if set already above
          if (!name.startsWith(":") && !(statusAdded && name.equals("status"))) {
            fields.addField(name, rh.getFieldValue(i));
          }
        }
        tx.setResponseHeader(fields);
      } else { //HTTP 1.x
        // Without both a status code and a status text no status line can be built, so the Fields
        // from JSON are left as they are.
        if (status != -1 && statusText != null) { //httpVersion can be unknown
          HttpFields fields = new HttpFields();
          fields.concat(rh);
          if (httpVersion == null) {
            httpVersion = "HTTP/1.1";
          }
          fields.setResponseStatus(httpVersion, status, statusText);
          tx.setResponseHeader(fields);
        }
      }
    }
  }

  @SneakyThrows
  private static void parsePostData(JsonTokenReader jsonReader, Transaction tx) {
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      final String requestName = jsonReader.nextName();
      if ("params".equals(requestName)) {
        AbstractFormBodyBuilder fb = new FormUrlEncodedBodyBuilder();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
          String pname = null;
          String pvalue = null;
          String filename = null;
          String contentType = null;
          jsonReader.beginObject();
          while (jsonReader.hasNext()) {
            final String paramName = jsonReader.nextName();
            if ("name".equals(paramName)) {
              pname = jsonReader.nextStringOrNull();
            } else if ("value".equals(paramName)) {
              pvalue = jsonReader.nextString();
            } else if ("fileName".equals(paramName)) {
              filename = jsonReader.nextString();
            } else if ("contentType".equals(paramName)) {
              contentType = jsonReader.nextString();
            } else {
              jsonReader.skipValue();
            }
          }
          jsonReader.endObject();
          // A param with neither a file name nor a content type is a plain form field, added to
          // whichever builder is current.
          if (filename == null && contentType == null) { //regular param
            fb.addParameter(pname, (Object) pvalue);
            continue;
          }

          MultipartFormBodyBuilder mb;
          if (fb instanceof MultipartFormBodyBuilder) {
            mb = (MultipartFormBodyBuilder) fb;
          } else {
            // switch to a multipart body as soon as a file part shows up
            mb = new MultipartFormBodyBuilder();
            //get boundary from header
            if (tx.getRequestHeader() != null) {
              // The boundary comes from the request Content-Type, so it is found only if "headers"
              // came before "postData" in the request object.
              mb.setBoundary(MultipartBoundaries.parseBoundary(BodyUtils.getContentType(tx.getRequestHeader())));
            }
            //copy existing params
            for (AbstractFormBodyBuilder.NameValue nameValue : (List<AbstractFormBodyBuilder.NameValue>) fb.getParameters()) {
              mb.addParameter(nameValue.getName(), nameValue.getValue());
            }
            fb = mb;
          }

          byte[] fileData;
          // Parts with no content type or a text/plain one go straight to encodeBody; other parts
          // count as binary only if their value is valid base64.
          if (contentType != null && !contentType.startsWith("text/plain")) {
            // non-text parts are tried as base64 first, falling back to the plain string
            try {
              fileData = Base64.getDecoder().decode(pvalue);
            } catch (IllegalArgumentException ignored) {
              fileData = encodeBody(pvalue, contentType);
            }
          } else {
            fileData = encodeBody(pvalue, contentType);
          }
          // Only the bare file name is kept in the part, e.g. a fileName of dir/a.png becomes
          // a.png.
          mb.addPart(new MultipartNameValue(pname, fileData, contentType, filename != null ? stripPath(filename) : null));
        }
        jsonReader.endArray();
        // The body is built once, from the builder active after the last param, so a late switch
        // to multipart still covers every param.
        tx.setRequestBody(fb.build());
        tx.setRequestBodyDecoded(true);
      } else if ("text".equals(requestName)) {
        tx.setRequestBody(jsonReader.nextString().getBytes("UTF-8"));
        tx.setRequestBodyDecoded(true);
      } else {
        jsonReader.skipValue();
      }
    }
    jsonReader.endObject();
  }

  // keeps only the part after the last '/', '\' or ':' of a file name
  private static String stripPath(String fileName) {
    // The separators are tried in turn, not by last position: "dir/sub\a.txt" gives "sub\a.txt"
    // because '/' is found first, while "C:\dir\a.txt" gives "a.txt".
    int index = fileName.lastIndexOf('/');
    if (index != -1) {
      return fileName.substring(index + 1);
    }
    index = fileName.lastIndexOf('\\');
    if (index != -1) {
      return fileName.substring(index + 1);
    }
    index = fileName.lastIndexOf(':');
    if (index != -1) {
      return fileName.substring(index + 1);
    }
    return fileName;
  }

  /**
   * Encodes with the charset named in the content type, e.g. "text/plain; charset=ISO-8859-1", and
   * falls back to UTF-8 when none is named or the name is unknown or illegal.
   */
  private static byte[] encodeBody(String bodyString, String bodyContentType) {
    Charset requestBodyCharset = StandardCharsets.UTF_8;
    String charset = BodyUtils.parseCharset(bodyContentType);
    if (charset != null) {
      try {
        requestBodyCharset = Charset.forName(charset);
      } catch (Exception ignored) {
      }
    }
    return bodyString.getBytes(requestBodyCharset);
  }

  // reads an array of name/value objects into Fields
  @SneakyThrows
  private static Fields parseHeaders(JsonTokenReader jsonReader) {
    Fields fields = new Fields();
    jsonReader.beginArray();
    while (jsonReader.hasNext()) {
      String hname = null;
      String hvalue = null;
      jsonReader.beginObject();
      while (jsonReader.hasNext()) {
        final String hdrName = jsonReader.nextName();
        if ("name".equals(hdrName)) {
          hname = jsonReader.nextString();
        } else if ("value".equals(hdrName)) {
          hvalue = jsonReader.nextString();
        } else {
          jsonReader.skipValue();
        }
      }
      jsonReader.endObject();
      // Header objects without a name are dropped; a missing value is passed on as null.
      if (hname != null) {
        fields.addField(hname, hvalue);
      }
    }
    jsonReader.endArray();
    return fields;
  }
}
