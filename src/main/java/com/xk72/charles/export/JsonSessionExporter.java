/*
 * Writes a collection of transactions as one UTF-8 JSON array, sorted with AmfRpcComparator. Each
 * transaction becomes one element, written by the JsonTransactionWriter that
 * createTransactionWriter returns, and subclasses can swap that writer.
 */
package com.xk72.charles.export;

import com.google.gson.stream.JsonWriter;
import com.xk72.charles.model.AmfRpcComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;

public class JsonSessionExporter
        extends AbstractStreamExporter {
    @Override
    public final String getFileExtension() {
        return "chlsj";
    }

    @Override
    public final String getName() {
        return "JSON Session File";
    }

    @Override
    public final void writeToStream(TransactionCollector transactions, OutputStream stream) {
        // Closing the PrintWriter at the end of the block flushes the JSON and closes the caller's
        // stream.
        try (PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(stream, "UTF-8"))) {
            JsonWriter writer = new JsonWriter(printWriter);
            List allTransactions = transactions.getTransactions();
            // Sorts the list returned by getTransactions in place, before any output is written.
            Collections.sort(allTransactions, new AmfRpcComparator());
            writer.beginArray();
            JsonTransactionWriter transactionWriter = createTransactionWriter(writer);
            for (Transaction t : (List<Transaction>) allTransactions)
                transactionWriter.writeTransaction(t);
            writer.endArray();
        } catch (Throwable throwable) {throw sneakyThrow(throwable);}
    }

    /**
     * Override point: a subclass can return a writer with different per-transaction output while
     * the array framing stays the same.
     */
    protected JsonTransactionWriter createTransactionWriter(JsonWriter writer) {
        return new JsonTransactionWriter(writer);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception, such as an IOException,
        // propagates unchanged.
        throw (T) thrown;
    }
}
