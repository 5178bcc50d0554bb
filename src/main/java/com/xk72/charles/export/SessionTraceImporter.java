/*
 * Reads a line-based trace text file into transactions and adds them to a session. The file opens
 * with header lines ended by the first blank line; after that, each group of "Name: value" lines
 * up to the next blank line describes one transaction. Raw header and body bytes arrive as blocks
 * closed by a marker line. readSessionInto drives the loop and dispatches on each field, while
 * parseLine leaves the current line's results in shared instance fields. Transactions reach the
 * session only after the whole file parses, so a failure adds none, and any error is rethrown
 * unchecked through sneakyThrow.
 */
package com.xk72.charles.export;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.io.HttpHeaderReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SessionTraceImporter implements ExportConverters {
    private static final Logger log = LoggerFactory.getLogger(SessionTraceImporter.class);
    /**
     * Results of the latest parseLine call: headerValue is null for block fields, and blockBody is
     * null for single-line fields.
     */
    private String headerName;
    private String headerValue;
    private byte[] blockBody;
    /**
     * Reused for every line read inside a block.
     */
    private final byte[] buffer = new byte[8192];
    private HttpHeaderReader reader;
    private int lineNumber;
    /**
     * Constructor signature (String) looked up by reflection in parseException.
     */
    private static final Class<?>[] stringParamTypes = new Class[]{String.class};

    @Override
    public final Session readSessionInto(File file, Session session) {
        try {
            this.reader = new HttpHeaderReader(new BufferedInputStream(new FileInputStream(file)));
            this.lineNumber = 1;
            List<Transaction> transactions = new ArrayList<>();
            // The first blank line ends the file header; later blank lines separate transactions.
            boolean inFileHeader = true;
            Transaction transaction = null;

            String line;
            for(line = this.reader.readLine(); line != null; line = this.reader.readLine()) {
                this.parseLine(line);
                if (this.headerName != null) {
                    // Only the version header is checked before the first blank line; other
                    // file-header fields are ignored, and a missing version header is accepted.
                    if (inFileHeader) {
                        if (this.headerName.equals("HTTP-Trace-Version")) {
                            if (this.headerValue == null) {
                                throw new IOException("Invalid version header");
                            }

                            // Versions are compared as strings, so "0.9" and "1.0" pass but "1.1"
                            // and "10.0" are rejected.
                            if (this.headerValue.compareTo("1.0") > 0) {
                                throw new IOException("Unsupported version: " + this.headerValue);
                            }
                        }
                    } else {
                        // The transaction is created on the first field after a separator, so
                        // repeated blank lines never produce empty transactions.
                        if (transaction == null) {
                            transactions.add(transaction = new Transaction());
                            transaction.setStatus(ProxyEventStatus.COMPLETE);
                        }

                        try {
                            if (this.headerName.equals("Method")) {
                                transaction.setMethod(this.headerValue);
                            } else if (this.headerName.equals("Protocol-Version")) {
                                transaction.setProtocolVersion(this.headerValue);
                            } else if (this.headerName.equals("Protocol")) {
                                transaction.setProtocol(this.headerValue);
                            } else if (this.headerName.equals("Host")) {
                                transaction.setHost(this.headerValue);
                            } else if (this.headerName.equals("Port")) {
                                // Non-numeric values here throw NumberFormatException, which is
                                // not wrapped with the line number.
                                transaction.setPort(Integer.parseInt(this.headerValue));
                            } else if (this.headerName.equals("File")) {
                                transaction.setFile(this.headerValue);
                            } else if (this.headerName.equals("Remote-Address")) {
                                // A literal IP address is parsed directly, but a host name makes
                                // getByName perform a lookup.
                                transaction.setRemoteAddress(InetAddress.getByName(this.headerValue));
                            } else if (this.headerName.equals("Client-Address")) {
                                transaction.setClientAddress(InetAddress.getByName(this.headerValue));
                            } else if (this.headerName.equals("Start-Time")) {
                                transaction.setStartTime(AMFRPC.parseDate(this.headerValue));
                            } else if (this.headerName.equals("DNS-Duration")) {
                                transaction.setDnsDuration(Long.parseLong(this.headerValue));
                            } else if (this.headerName.equals("Connect-Duration")) {
                                transaction.setConnectDuration(Long.parseLong(this.headerValue));
                            } else if (this.headerName.equals("Request-Begin-Time")) {
                                transaction.setRequestBeginTime(AMFRPC.parseDate(this.headerValue));
                            } else if (this.headerName.equals("Request-Time")) {
                                transaction.setRequestCompleteTime(AMFRPC.parseDate(this.headerValue));
                            } else if (this.headerName.equals("Response-Time")) {
                                transaction.setResponseBeginTime(AMFRPC.parseDate(this.headerValue));
                            } else if (this.headerName.equals("End-Time")) {
                                transaction.setEndTime(AMFRPC.parseDate(this.headerValue));
                            } else if (this.headerName.equals("Request-Header-Size")) {
                                transaction.setRequestHeaderSize(Integer.parseInt(this.headerValue));
                            } else if (this.headerName.equals("Response-Header-Size")) {
                                transaction.setResponseHeaderSize(Integer.parseInt(this.headerValue));
                            } else if (this.headerName.equals("Request-Body-Size")) {
                                transaction.setRequestSize(Integer.parseInt(this.headerValue));
                            } else if (this.headerName.equals("Response-Body-Size")) {
                                transaction.setResponseSize(Integer.parseInt(this.headerValue));
                            } else if (this.headerName.equals("Exception")) {
                                transaction.setException(parseException(this.headerValue));
                                transaction.setStatus(ProxyEventStatus.EXCEPTION);
                            } else if (this.headerName.equals("Request-Body-Decoded")) {
                                transaction.setRequestBodyDecoded(Boolean.valueOf(this.headerValue));
                            } else if (this.headerName.equals("Response-Body-Decoded")) {
                                transaction.setResponseBodyDecoded(Boolean.valueOf(this.headerValue));
                            } else if (this.headerName.equals("Request-Header")) {
                                // The protocol version must appear before this block for
                                // "HTTP/2.0" header parsing to be chosen.
                                transaction.setRequestHeader(parseFields(this.blockBody, true, transaction.getProtocolVersion()));
                            } else if (this.headerName.equals("Response-Header")) {
                                transaction.setResponseHeader(parseFields(this.blockBody, false, transaction.getProtocolVersion()));
                            } else if (this.headerName.equals("Request-Body")) {
                                transaction.setRequestBody(this.blockBody);
                            } else if (this.headerName.equals("Response-Body")) {
                                transaction.setResponseBody(this.blockBody);
                            } else {
                                log.warn("Unrecognized field: " + this.headerName);
                            }
                        } catch (DateTimeParseException e) {
                            throw new IOException("Failed to parse value on line " + this.lineNumber + ": " + line, e);
                        }
                    }
                } else {
                    // The first blank line ends the file header; each later one closes the current
                    // transaction.
                    if (inFileHeader) {
                        inFileHeader = false;
                    } else {
                        transaction = null;
                    }
                }

                ++this.lineNumber;
            }

            // With no session given, a new one is created; otherwise transactions are appended to
            // the caller's session.
            if (session == null) {
                session = new Session();
            }

            for (Transaction imported : transactions) {
                session.addTransaction(imported);
            }

            return session;
        } catch (Throwable t) {
            // The throw statement satisfies the compiler; sneakyThrow itself always throws, so
            // checked exceptions such as IOException escape undeclared.
            throw sneakyThrow(t);
        }
    }

    /**
     * Parses one line into a name and either a single-line value ("Name: value")
     * or a block read up to a terminator line ("Name:&lt;&lt;MARKER").
     * A blank line leaves the header name null.
     */
    private void parseLine(String rawLine) throws IOException {
        String line;
        if ((line = HttpHeaderReader.recode(rawLine, "UTF-8")).length() > 0) {
            // A line with no colon gives -1, and substring(0, -1) throws, which is reported below
            // as a malformed line.
            int colonIndex = line.indexOf(':');

            try {
                this.headerName = line.substring(0, colonIndex);
                // "Name:" with nothing after the colon makes charAt throw, which is also reported
                // as malformed; "Name: " yields an empty value.
                if (line.charAt(colonIndex + 1) == ' ') {
                    this.headerValue = line.substring(colonIndex + 2);
                    this.blockBody = null;
                } else {
                    if (line.charAt(colonIndex + 1) == '<' && line.charAt(colonIndex + 2) == '<') {
                        String marker = line.substring(colonIndex + 3);
                        byte[] markerBytes = HttpHeaderReader.toLatin1Bytes(marker);
                        this.headerValue = null;
                        ByteArrayOutputStream body = new ByteArrayOutputStream(8192);

                        // Each read returns one raw line including its line break, so the block
                        // keeps its original bytes and line endings.
                        for(int count = this.reader.readUntilNewline(this.buffer, 0, this.buffer.length); count != -1; count = this.reader.readUntilNewline(this.buffer, 0, this.buffer.length)) {
                            // Push the terminator line back so it is read as a whole line below
                            if (bufferStartsWith(this.buffer, count, markerBytes, markerBytes.length) == true) {
                                this.reader.unread(this.buffer, 0, count);
                                break;
                            }

                            body.write(this.buffer, 0, count);
                        }

                        // The line break that the exporter writes before the marker is not part of
                        // the block.
                        byte[] block = body.toByteArray();
                        // Only one trailing break is removed: a body "a\r\nb\r\n" before the
                        // marker becomes "a\r\nb". The end < block.length test strips a '\r' only
                        // after a '\n' was removed.
                        int end = block.length > 0 && block[block.length - 1] == '\n' ? block.length - 1 : block.length;
                        end = end > 0 && end < block.length && block[end - 1] == '\r' ? end - 1 : end;
                        this.blockBody = java.util.Arrays.copyOf(block, end);
                        line = this.reader.readLine();
                        // If input ends before the marker, readLine returns null and this throws.
                        if (line == null || !line.trim().equals(marker)) {
                            throw new IOException("Block incorrectly terminated at line " + this.lineNumber + ": " + line);
                        }
                    } else {
                        throw new IOException("Malformed line near " + this.lineNumber + ": " + line);
                    }
                }
            } catch (StringIndexOutOfBoundsException e) {
                throw new IOException("Malformed line near " + this.lineNumber + ": " + line);
            } catch (NumberFormatException e) {
                throw new IOException("Malformed line near " + this.lineNumber + ": " + line);
            }
        } else {
            this.headerName = null;
        }
    }

    /**
     * Compares the first prefixLength bytes; a line shorter than the prefix never matches.
     */
    private static boolean bufferStartsWith(byte[] data, int length, byte[] prefix, int prefixLength) {
        if (length < prefixLength) {
            return false;
        } else {
            for(int i = 0; i < prefixLength; ++i) {
                if (data[i] != prefix[i]) {
                    return false;
                }
            }

            return true;
        }
    }

    private static HttpFields parseFields(byte[] data, boolean request, String protocolVersion) throws IOException {
        try (HttpHeaderReader fieldReader = new HttpHeaderReader(new ByteArrayInputStream(data))) {
            HttpFields fields;
            // Only the exact string "HTTP/2.0" selects HTTP/2 fields; any other or null version
            // uses plain HTTP fields.
            if ("HTTP/2.0".equals(protocolVersion)) {
                fields = new Http2Fields();
            } else {
                fields = new HttpFields();
            }
            fields.read(fieldReader, request);
            return fields;
        }
    }

    /**
     * Recreates an exception from "ClassName: message", falling back to a ProxyException.
     */
    private static Exception parseException(String value) {
        // "java.io.IOException: boom" splits at the first ": " into class name and message.
        int separatorIndex = value.indexOf(": ");

        try {
            if (separatorIndex != -1) {
                // The class is loaded without being initialized.
                Class<?> exceptionClass = Class.forName(value.substring(0, separatorIndex), false, SessionTraceImporter.class.getClassLoader());
                if (Exception.class.isAssignableFrom(exceptionClass)) {
                    // For "X: " the message is empty, so the no-argument constructor is used
                    // instead.
                    if (separatorIndex + 2 < value.length()) {
                        String message = value.substring(separatorIndex + 2);
                        // Requires a public constructor taking one String; without one, the value
                        // falls back to a ProxyException.
                        return (Exception)exceptionClass.getConstructor(stringParamTypes).newInstance(message);
                    }

                    return (Exception)exceptionClass.getDeclaredConstructor().newInstance();
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        // An unknown class, a non-Exception class, a missing separator or a failed construction
        // all end here, keeping the whole original text as the message.
        return new ProxyException(value);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
