/*
 * Exports sessions as Java-serialized object streams. A TransactionCollector is first wrapped in a
 * new Session, so both entry points end in the same serialization path.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class BinarySessionExporter
        extends AbstractStreamExporter {
    @Override
    public final void writeToStream(Session session, OutputStream stream)
            throws IOException {
        // Closing the ObjectOutputStream also closes the caller's stream, so nothing more can be
        // written to it afterwards.
        try (ObjectOutputStream objectStream = new ObjectOutputStream(stream)) {
            objectStream.writeObject(session);
        }
    }

    @Override
    public final void writeToStream(TransactionCollector transactions, OutputStream stream)
            throws IOException {
        Session session = new Session();
        // The temporary session receives clones made by Transaction.clone, not the collector's own
        // Transaction objects.
        for (Transaction t : transactions.getTransactions())
            session.addTransaction((Transaction)t.clone());
        writeToStream(session, stream);
    }

    @Override
    public final String getFileExtension() {
        return "chls";
    }

    @Override
    public final String getName() {
        return "Legacy Session File";
    }
}
