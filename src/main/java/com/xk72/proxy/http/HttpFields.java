package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.LineReader;

import java.io.IOException;

/**
 * The header of an HTTP/1 request or response: the first line (request line or status line) and
 * the fields, with the time the header arrived and its size as received.
 */
public class HttpFields extends Fields {

    private String firstLine;
    private long receiveTime;
    private long rawSize;

    public HttpFields() {
    }

    /**
     * Reads the first line and the fields up to the blank line that ends the header. With
     * {@code strict} a line that is not a field fails the read; otherwise it is passed over. The
     * header is left empty when the stream ends first, or when the data is not text, or, with
     * {@code strict}, when the first line is not a request or status line.
     */
    public void read(final LineReader reader, final boolean strict) throws IOException {
        final int first = reader.read();
        if (first < 0) {
            return;
        }
        reader.unread(first);
        if (first < 0x20 || first >= 0x7f) {
            // not a text header, such as a TLS hello: it is left to be read otherwise
            return;
        }
        String line = reader.readLine();
        if (line == null || (strict && !line.matches("HTTP/\\d.*|\\S+ \\S+ HTTP/\\d.*"))) {
            // not an HTTP message: nothing is taken
            return;
        }
        firstLine = line;
        try {
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                parseFieldLine(line, strict);
            }
        } catch (HttpFieldsException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public boolean isEmpty() {
        return firstLine == null && getFieldCount() == 0;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(final String firstLine) {
        this.firstLine = firstLine;
    }

    /**
     * Replaces the first line and the fields with those in the text, checking the first line as
     * a request line or a status line.
     */
    @Override
    public void parse(final String text, final boolean request) throws ProxyException {
        final int eol = text.indexOf('\n');
        final String first = (eol < 0 ? text : text.substring(0, eol)).trim();
        if (request) {
            new RequestLine(first);
        } else {
            new StatusLine(first);
        }
        super.parse(eol < 0 ? "" : text.substring(eol + 1), request);
        firstLine = first;
    }

    @Override
    public void reset() {
        super.reset();
        firstLine = null;
    }

    private String firstLineToken(final int index) {
        if (firstLine == null) {
            return null;
        }
        final String[] tokens = firstLine.trim().split("\\s+", 3);
        return index < tokens.length ? tokens[index] : null;
    }

    public String getRequestMethod() {
        return firstLineToken(0);
    }

    /**
     * The request target: a path, an absolute URL or, for CONNECT, host and port.
     */
    public String getRequestString() {
        return firstLineToken(1);
    }

    public String getRequestProtocolVersion() {
        return firstLineToken(2);
    }

    /**
     * The HTTP version of the request or response, 1.0 when it cannot be read.
     */
    public double getHttpVersion() {
        final String version = firstLine != null && firstLine.startsWith("HTTP/") ? firstLineToken(0) : getRequestProtocolVersion();
        try {
            return Double.parseDouble(version.substring(version.indexOf('/') + 1));
        } catch (RuntimeException e) {
            return 1.0;
        }
    }

    /**
     * The status code of a response, or -1 when the first line is not a status line.
     */
    public int getResponseStatus() {
        try {
            return new StatusLine(firstLine).getStatusCode();
        } catch (HttpFieldsException e) {
            return -1;
        }
    }

    /**
     * @throws HttpFieldsException when the first line is not a status line
     */
    public String getResponseStatusDescription() throws HttpFieldsException {
        return new StatusLine(firstLine).getReason();
    }

    public void setResponseStatus(final String version, final int status, final String description) {
        firstLine = version + " " + status + (description != null ? " " + description : "");
    }

    public void setConnect(final String host, final int port, final String version) {
        firstLine = "CONNECT " + host + ":" + port + " " + version;
    }

    /**
     * Adds the fields of the other header after these.
     */
    public void concat(final Fields other) {
        for (int i = 0; i < other.getFieldCount(); i++) {
            addField(other.getFieldName(i), other.getFieldValue(i));
        }
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(final long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public long getRawSize() {
        return rawSize;
    }

    public void setRawSize(final long rawSize) {
        this.rawSize = rawSize;
    }

    @Override
    public String toString() {
        return firstLine != null ? firstLine + "\r\n" + super.toString() : super.toString();
    }

    @Override
    public HttpFields clone() {
        return (HttpFields) super.clone();
    }

}
