/*
 * Reads a zip archive of per-transaction entries into a Session. A JSON meta entry becomes a
 * Transaction, and req, req-enc, res and res-enc entries supply its request and response bodies.
 * Entries may come in either order: bodies met before their meta entry wait in maps keyed by
 * transaction id and are attached when the meta entry arrives, while later bodies attach directly.
 * Transactions are added to the session only after the whole archive has been read.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.lib.JsonTokenReader;
import com.xk72.util.FileNameParts;
import com.xk72.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SessionZipImporter
        extends SessionImporter {
    private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.export.SessionZipImporter");

    @Override
    public final Session readSessionInto(File file, Session session) {
        // A given session is filled and returned. For null, a new one is created.
        Session importedSession = session != null ? session : new Session();
        // Keyed by the transaction id taken from the entry name. Because it is a HashMap,
        // transactions reach the session in no particular order.
        Map transactions = new HashMap();
        Map requestBodies = new HashMap();
        Map responseBodies = new HashMap();
        // Any exception, including an IOException from zip or JSON reading, is rethrown unchanged
        // by sneakyThrow, and in that case no transactions are added.
        try (ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            for (ZipEntry entry = zipStream.getNextEntry(); entry != null; entry = zipStream.getNextEntry()) {
                String entryName = entry.getName();
                String sessionPath = entryName;
                // Drops everything up to the last '/' (char 47), then the extension, leaving names
                // such as 12-res-enc.
                int slashIndex = sessionPath.lastIndexOf(47);
                if (slashIndex != -1) {
                    sessionPath = sessionPath.substring(slashIndex + 1);
                }
                String entryExtension = FileNameParts.getExtension(sessionPath);
                sessionPath = FileNameParts.stripExtension(sessionPath);
                // Splits at the first '-' (char 45), so 12-res-enc gives id 12 and type res-enc. A
                // name without a dash falls through to the warning at the end of the loop.
                int dashIndex = sessionPath.indexOf(45);
                if (dashIndex != -1) {
                    String transactionID = sessionPath.substring(0, dashIndex);
                    String entryType = sessionPath.substring(dashIndex + 1);
                    if ("meta".equals(entryType)) {
                        if ("json".equals(entryExtension)) {
                            // The reader takes its input straight from the zip stream, which stops
                            // at the end of the current entry. Closing the reader would close the
                            // whole archive.
                            JsonTokenReader jsonReader = new JsonTokenReader(new InputStreamReader(zipStream, "UTF-8"));
                            TransactionJsonReader transactionReader = new TransactionJsonReader(jsonReader);
                            Transaction transaction = transactionReader.read();
                            // Bodies that arrived earlier are taken out of the waiting maps and
                            // attached. remove stops them from being matched a second time.
                            DecodedBody requestPayload = (DecodedBody)requestBodies.remove(transactionID);
                            DecodedBody responsePayload = (DecodedBody)responseBodies.remove(transactionID);
                            if (requestPayload != null) {
                                transaction.setRequestBody(requestPayload.getBytes());
                                transaction.setRequestBodyDecoded(requestPayload.isDecoded());
                            }
                            if (responsePayload != null) {
                                transaction.setResponseBody(responsePayload.getBytes());
                                transaction.setResponseBodyDecoded(responsePayload.isDecoded());
                            }
                            transactions.put(transactionID, transaction);
                            continue;
                        }
                        // A meta entry with any extension other than json is skipped with a
                        // warning.
                        logger.warn("{} contains unexpected file: {}", file, sessionPath);
                        continue;
                    }
                    if ("req".equals(entryType) || "req-enc".equals(entryType) || "res".equals(entryType) || "res-enc".equals(entryType)) {
                        ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
                        StreamUtils.copy(zipStream, bodyStream);
                        // The -enc suffix marks a body still in its encoded form, so decoded is
                        // false. Plain req and res bodies count as decoded.
                        boolean decoded = !entryType.endsWith("-enc");
                        Transaction attachedTransaction = (Transaction)transactions.get(transactionID);
                        if (attachedTransaction != null) {
                            if (entryType.startsWith("req")) {
                                attachedTransaction.setRequestBody(bodyStream.toByteArray());
                                attachedTransaction.setRequestBodyDecoded(decoded);
                            } else {
                                attachedTransaction.setResponseBody(bodyStream.toByteArray());
                                attachedTransaction.setResponseBodyDecoded(decoded);
                            }
                        } else if (entryType.startsWith("req")) {
                            requestBodies.put(transactionID, new DecodedBody(bodyStream.toByteArray(), decoded));
                        } else {
                            responseBodies.put(transactionID, new DecodedBody(bodyStream.toByteArray(), decoded));
                        }
                        continue;
                    }
                }
                logger.warn("{} contains unexpected file: {}", file, sessionPath);
            }
        } catch (Throwable throwable) {throw sneakyThrow(throwable);}
        // Only transactions that had a meta entry are added, each once, after the zip stream has
        // been closed.
        for (Transaction t : (Collection<Transaction>) transactions.values())
            importedSession.addTransaction(t);
        return importedSession;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
