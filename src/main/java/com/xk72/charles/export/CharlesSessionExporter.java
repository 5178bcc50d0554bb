/*
 * Writes the transactions into a zip. It first sorts the list returned by the collector in place,
 * using AmfRpcComparator. Then it numbers the transactions from 1 and writes each one's metadata
 * through JsonTransactionWriter. Each body is written decoded when decoding succeeds, and
 * otherwise as the bytes that were sent.
 */
package com.xk72.charles.export;

import com.google.gson.stream.JsonWriter;
import com.xk72.charles.model.AmfRpcComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the zip that SessionZipImporter reads: for each transaction, numbered in start order,
 * "<n>-meta.json" without bodies, then its bodies as "<n>-req" and "<n>-res" when they could be
 * decoded, or as "<n>-req-enc" and "<n>-res-enc" as they were sent.
 */
public class CharlesSessionExporter extends AbstractStreamExporter {

    @Override
    public final String getFileExtension() {
        return "chlz";
    }

    @Override
    public final String getName() {
        return "Session File";
    }

    @Override
    public final void writeToStream(TransactionCollector transactions, OutputStream stream) throws IOException {
        final List<Transaction> all = transactions.getTransactions();
        all.sort(new AmfRpcComparator());
        // Closing the ZipOutputStream writes the zip's directory and also closes the stream that
        // was passed in.
        try (ZipOutputStream zip = new ZipOutputStream(stream)) {
            // id is incremented before it is used, so the first transaction's entries are
            // "1-meta.json", "1-req" and "1-res".
            int id = 0;
            for (Transaction t : all) {
                id++;
                zip.putNextEntry(new ZipEntry(id + "-meta.json"));
                // The writer is flushed but never closed, because closing it would close the zip
                // too. Without the flush, buffered text could spill into the next entry.
                final JsonWriter json = new JsonWriter(new OutputStreamWriter(zip, StandardCharsets.UTF_8));
                new JsonTransactionWriter(json, false).writeTransaction(t);
                json.flush();
                // A transaction with no request body gets no "req" entry at all.
                if (t.hasRequestBody()) {
                    writeBody(zip, id + "-req", t.getRequestBody(), t::getDecodedRequestBody);
                }
                if (t.hasResponseBody()) {
                    writeBody(zip, id + "-res", t.getResponseBody(), t::getDecodedResponseBody);
                }
            }
        }
    }

    private interface BodySource {
        byte[] get() throws IOException;
    }

    private static void writeBody(ZipOutputStream zip, String name, byte[] body, BodySource decoded) throws IOException {
        byte[] bytes;
        try {
            // An IOException from decoding is caught and treated the same as a null result.
            bytes = decoded.get();
        } catch (IOException e) {
            bytes = null;
        }
        // If decoding the third transaction's response fails, the entry is named "3-res-enc" and
        // holds the raw body. putNextEntry closes the previous entry, so no closeEntry call is
        // needed.
        zip.putNextEntry(new ZipEntry(bytes != null ? name : name + "-enc"));
        zip.write(bytes != null ? bytes : body);
    }
}
