/*
 * Writes transactions as a text trace. The file starts with a header block of version and
 * generator lines, then each transaction becomes a block of "Key: value" lines, followed by header
 * and body sections holding raw bytes, and ends with a blank line. Text goes through a UTF-8
 * PrintWriter layered over a PrintStream, while raw bytes are written straight to the PrintStream,
 * so the writer is flushed before each direct write to keep the two in order. Both streams are
 * fields set in writeToStream and used by every write helper, so the helpers only work during that
 * call. Optional values that are null are skipped entirely.
 */
package com.xk72.charles.export;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.AmfRpcComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.Fields;
import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.util.NameUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TraceExporter extends AbstractStreamExporter {
    /**
     * Set at the start of writeToStream; writeBytes writes raw bytes here and writer prints text
     * on top of it.
     */
    private PrintStream out;
    private PrintWriter writer;

    @Override
    public final String getFileExtension() {
        return "trace";
    }

    @Override
    public final String getName() {
        return "HTTP Trace File";
    }

    @Override
    public final void writeToStream(TransactionCollector tc, OutputStream outputStream) throws IOException {
        List txns = tc.getTransactions();
        // Transactions are sorted with the same comparator as the CSV export before writing.
        Collections.sort(txns, new AmfRpcComparator());
        this.out = new PrintStream(outputStream, false);

        // Keys and text values are encoded as UTF-8, while body and header bytes bypass this
        // encoder unchanged.
        this.writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        this.writeText("HTTP-Trace-Version", "1.0");
        this.writeText("Generator", "Charles/" + CharlesContext.getInstance().getVersionName());
        // The blank line separates the file header block from the first transaction.
        this.writer.println();
        for (Object txn : txns) {
            Transaction tx = (Transaction) txn;
            this.writeText("Method", tx.getMethod());
            this.writeText("Protocol-Version", tx.getProtocolVersion());
            this.writeText("Protocol", tx.getProtocol());
            this.writeText("Host", tx.getHost());
            // A port of -1 means none, so the Port line is omitted.
            if (tx.getPort() != -1) {
                this.writeInt("Port", tx.getPort());
            }
            this.writeText("File", tx.getFile());
            this.writeAddress("Remote-Address", tx.getRemoteAddress());
            this.writeAddress("Client-Address", tx.getClientAddress());

            this.writeDate("Start-Time", tx.getStartTime());
            this.writeLong("DNS-Duration", tx.getDnsDuration());
            this.writeLong("Connect-Duration", tx.getConnectDuration());
            this.writeDate("Request-Begin-Time", tx.getRequestBeginTime());
            this.writeDate("Request-Time", tx.getRequestCompleteTime());
            this.writeDate("Response-Time", tx.getResponseBeginTime());
            this.writeDate("End-Time", tx.getEndTime());
            this.writeInt("Request-Header-Size", tx.getRequestHeaderSize());
            this.writeInt("Response-Header-Size", tx.getResponseHeaderSize());
            // The sizes are boxed to Long only to use writeLong; they are never null, so these
            // lines are always written, while null DNS or connect durations are skipped.
            this.writeLong("Request-Body-Size", Long.valueOf(tx.getRequestSize()));
            this.writeLong("Response-Body-Size", Long.valueOf(tx.getResponseSize()));
            if (tx.getException() != null) {
                Exception ex = tx.getException();
                // The exception is written as its class name, a colon, and the message with line
                // breaks turned into spaces, keeping the entry on one line; a null message leaves
                // just the class name and colon.
                this.writeKey("Exception");
                this.writer.print(ex.getClass().getName());
                this.writer.print(": ");
                if (ex.getMessage() != null) {
                    this.writer.println(NameUtils.replace(NameUtils.normalizeLineEndings(ex.getMessage()), "\n", " "));
                } else {
                    this.writer.println();
                }
            }
            this.writeFlag("Request-Body-Decoded", tx.isRequestBodyDecoded());
            this.writeFlag("Response-Body-Decoded", tx.isResponseBodyDecoded());
            // Headers are serialized to bytes and written in the same boundary-delimited form as
            // bodies.
            this.writeFields("Request-Header", tx.getRequestHeader());
            this.writeFields("Response-Header", tx.getResponseHeader());
            this.writeBytes("Request-Body", tx.getRequestBody());
            this.writeBytes("Response-Body", tx.getResponseBody());
            // The blank line ends this transaction's block.
            this.writer.println();
        }

        // Flushing the writer first pushes any buffered text into out before it is closed.
        this.writer.flush();
        this.out.close();
    }

    private void writeKey(String key) {
        this.writer.print(key);
        this.writer.print(": ");
    }

    private void writeText(String key, String s) {
        if (s != null) {
            this.writeKey(key);
            this.writer.println(s);
        }
    }

    /**
     * Unlike the other helpers, this one always writes, so a header size is written even when it
     * is negative.
     */
    private void writeInt(String key, int s) {
        this.writeKey(key);
        this.writer.println(s);
    }

    private void writeLong(String key, Long s) {
        if (s != null) {
            this.writeKey(key);
            this.writer.println(s);
        }
    }

    /**
     * Flags are always written, whether true or false.
     */
    private void writeFlag(String key, boolean val) {
        this.writeKey(key);
        this.writer.println(val);
    }

    private void writeDate(String key, Date date) {
        if (date != null) {
            this.writeKey(key);
            // Dates use AMFRPC.formatDate, not the pattern used by the CSV export.
            this.writer.println(AMFRPC.formatDate(date));
        }
    }

    private void writeAddress(String key, InetAddress address) {
        if (address != null) {
            this.writeKey(key);
            // Only the literal address is written, with no host name.
            this.writer.println(address.getHostAddress());
        }
    }

    private void writeFields(String key, Fields fields) throws IOException {
        if (fields != null) {
            this.writeBytes(key, fields.toByteArray());
        }
    }

    // Writes the raw bytes between two lines holding the same boundary marker
    private void writeBytes(String key, byte[] bytes) throws IOException {
        // The layout is "Key:<<boundary", the raw bytes, a line break, then the boundary alone on
        // a line, so a reader can take everything up to the boundary line as the data.
        if (bytes != null) {
            this.writer.print(key);
            this.writer.print(":<<");
            String boundary = createBoundary(bytes);
            this.writer.println(boundary);
            // The flush is needed because the key and boundary sit in the writer's buffer and
            // would otherwise land after the bytes written straight to out.
            this.writer.flush();
            this.out.write(bytes);
            this.writer.println();
            this.writer.println(boundary);
        }
    }

    // Extends the marker with random digits until it does not occur in the data
    private static String createBoundary(byte[] bytes) {
        // Latin-1 decoding maps each byte to exactly one char, so indexOf searches the raw bytes.
        // The first candidate is "--EOF-" plus the current milliseconds plus "-"; each time it is
        // found in the data, one random digit from 0 to 9 is appended and the search repeats.
        String text = HttpHeaderReader.fromLatin1Bytes(bytes);
        StringBuffer sb = new StringBuffer(60);
        sb.append("--EOF-");
        sb.append(System.currentTimeMillis());
        sb.append('-');
        String boundary = sb.toString();
        while (text.indexOf(boundary) != -1) {
            sb.append((int) (Math.random() * 10.0D));
            boundary = sb.toString();
        }

        return boundary;
    }
}
