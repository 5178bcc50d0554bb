/*
 * Writes a collector's transactions as CSV: first a header row of 33 column titles, then one row
 * per transaction with 33 values in the same order, after sorting the list with AmfRpcComparator.
 * Each row goes through a single CsvWriter and ends with terminateRecord. A missing value is
 * written with appendNull or an empty string rather than skipped, so every cell stays under its
 * title. Times are formatted by formatDate, and compression ratios by the shared ValueFormatter.
 */
package com.xk72.charles.export;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.lib.UnitAwareFormatter;
import com.xk72.charles.lib.ValueFormatter;
import com.xk72.charles.model.AmfRpcComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.io.CsvWriter;
import com.xk72.proxy.lib.BodyUtils;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CsvExporter extends AbstractStreamExporter {
    /**
     * Pattern gives day, abbreviated month, four-digit year and 24-hour time to the second; it is
     * used only by formatDate for the four timestamp columns.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    /**
     * Produces the text of the two compression columns from encoded and decoded sizes.
     */
    private final ValueFormatter compressionStats = UnitAwareFormatter.current();

    @Override
    public final String getFileExtension() {
        return "csv";
    }

    @Override
    public final String getName() {
        return "Comma Separated File";
    }

    @Override
    public final void writeToStream(TransactionCollector tc, OutputStream outputStream) {
        // Sorting happens before any row is written, so row order follows AmfRpcComparator, not
        // the order in which the collector returned the transactions.
        List txns = tc.getTransactions();
        Collections.sort(txns, new AmfRpcComparator());
        CsvWriter csvh = new CsvWriter(new PrintWriter(outputStream));

        // These titles must stay in the same order as the values appended in the loop below;
        // adding or moving a column means changing both places.
        csvh.append("URL");
        csvh.append("Status");
        csvh.append("Response Code");
        csvh.append("Protocol");
        csvh.append("Method");
        csvh.append("Content-Type");
        csvh.append("Client Address");
        csvh.append("Client Port");
        csvh.append("Remote Address");
        csvh.append("Remote Port");
        csvh.append("Exception");
        csvh.append("Request Start Time");
        csvh.append("Request End Time");
        csvh.append("Response Start Time");
        csvh.append("Response End Time");
        csvh.append("Duration (ms)");
        csvh.append("DNS Duration (ms)");
        csvh.append("Connect Duration (ms)");
        csvh.append("SSL Duration (ms)");
        csvh.append("Request Duration (ms)");
        csvh.append("Response Duration (ms)");
        csvh.append("Latency (ms)");
        csvh.append("Speed (KB/s)");
        csvh.append("Request Speed (KB/s)");
        csvh.append("Response Speed (KB/s)");
        csvh.append("Request Handshake Size (bytes)");
        csvh.append("Request Header Size (bytes)");
        csvh.append("Request Body Size (bytes)");
        csvh.append("Response Handshake Size (bytes)");
        csvh.append("Response Header Size (bytes)");
        csvh.append("Response Body Size (bytes)");
        csvh.append("Request Compression");
        csvh.append("Response Compression");

        csvh.terminateRecord();

        Iterator iter = txns.iterator();
        while (iter.hasNext()) {
            Transaction txn = (Transaction) iter.next();
            csvh.append(txn.toUrlString());
            csvh.append(txn.getStatus());
            csvh.append(Integer.valueOf(txn.getResponseStatus()));
            csvh.append(txn.getProtocol());
            csvh.append(txn.getMethod());

            // Content-Type comes from the response header only; the cell is blank when there is no
            // response header or the header has no content type.
            if (txn.getResponseHeader() != null) {
                String contentType = BodyUtils.getContentType(txn.getResponseHeader());
                if (contentType != null) {
                    csvh.append(contentType);
                } else {
                    csvh.appendNull();
                }
            } else {
                csvh.appendNull();
            }
            // InetAddress.toString gives the "hostname/address" form, so this cell can carry more
            // than the bare address the trace export writes.
            csvh.append(txn.getClientAddress() != null ? txn.getClientAddress().toString() : "");
            // A negative port means the port is unknown and is written as an empty string instead
            // of the number.
            csvh.append(txn.getClientPort() < 0 ? "" : String.valueOf( txn.getClientPort() ));
            
            csvh.append(txn.getRemoteAddress() != null ? txn.getRemoteAddress().toString() : "");
            // The remote port column uses getActualPort, not getPort.
            csvh.append(txn.getActualPort() < 0 ? "" : String.valueOf(txn.getActualPort()));

            if (txn.getException() != null) {
                csvh.append(txn.getException().toString());
            } else {
                csvh.appendNull();
            }
            // formatDate returns null for a missing time, and that null is passed to append as is.
            csvh.append(formatDate(txn.getStartTime()));
            csvh.append(formatDate(txn.getRequestCompleteTime()));
            csvh.append(formatDate(txn.getResponseBeginTime()));
            csvh.append(formatDate(txn.getEndTime()));

            // Duration and latency values are appended as the AMFRPC helpers return them, each
            // called with a null second argument.
            csvh.append(AMFRPC.getTotalDuration(txn, null));
            csvh.append(txn.getDnsDuration());
            csvh.append(txn.getConnectDuration());
            csvh.append(txn.getSslDuration());
            csvh.append(AMFRPC.getRequestDuration(txn, null));
            csvh.append(AMFRPC.getResponseDuration(txn, null));
            csvh.append(AMFRPC.getLatency(txn, null));
            // Speeds are divided by 1024 to match the KB/s titles, so 2048 becomes 2.0; a null
            // speed gives a blank cell, and l is reused for the response speed below.
            Long l = AMFRPC.getOverallSpeed( txn, null );
            if (l != null) {
                csvh.append(Float.valueOf(l.longValue() / 1024F));
            } else {
                csvh.appendNull();
            }
            Long l1 = AMFRPC.getRequestSpeed( txn, null);
            if (l1 != null) {
                csvh.append(Float.valueOf(l1.longValue() / 1024F));
            } else {
                csvh.appendNull();
            }
            if ((l = AMFRPC.getResponseSpeed( txn, null)) != null) {
                csvh.append(Float.valueOf(l.longValue() / 1024F));
            } else {
                csvh.appendNull();
            }

            // A handshake size of zero or less is left blank, while a header size is written
            // whenever the header exists, and a body size only when the transaction reports a
            // body.
            if (txn.getRequestHandshakeSize() > 0) {
                csvh.append(Integer.valueOf(txn.getRequestHandshakeSize()));
            } else {
                csvh.appendNull();
            }
            if (txn.getRequestHeader() != null) {
                csvh.append(Integer.valueOf(txn.getRequestHeaderSize()));
            } else {
                csvh.appendNull();
            }
            if (txn.hasRequestBody()) {
                csvh.append(Long.valueOf(txn.getRequestSize()));
            } else {
                csvh.appendNull();
            }

            if (txn.getResponseHandshakeSize() > 0) {
                csvh.append(Integer.valueOf(txn.getResponseHandshakeSize()));
            } else {
                csvh.appendNull();
            }
            if (txn.getResponseHeader() != null) {
                csvh.append(Integer.valueOf(txn.getResponseHeaderSize()));
            } else {
                csvh.appendNull();
            }
            if (txn.hasResponseBody()) {
                csvh.append(Long.valueOf(txn.getResponseSize()));
            } else {
                csvh.appendNull();
            }

            // A ratio is written only when the request has a content encoding; formatRatio
            // receives the encoded size first and the decoded size second.
            if (txn.getRequestContentEncoding() != null) {
                csvh.append(this.compressionStats.formatRatio(txn.getRequestSize(), txn.getDecodedRequestSize()));
            } else {
                csvh.appendNull();
            }
            if (txn.getResponseContentEncoding() != null) {
                csvh.append(this.compressionStats.formatRatio(txn.getResponseSize(), txn.getDecodedResponseSize()));
            } else {
                csvh.appendNull();
            }

            csvh.terminateRecord();
        }

        // Closing comes after the last terminateRecord, so every row is ended before the output is
        // closed.
        csvh.close();
    }

    /**
     * Returns null rather than an empty string for a missing time, leaving the cell to CsvWriter's
     * handling of null.
     */
    private Object formatDate(Date d) {
        if (d != null) {
            return this.dateFormat.format(d);
        } else {
            return null;
        }
    }
}
