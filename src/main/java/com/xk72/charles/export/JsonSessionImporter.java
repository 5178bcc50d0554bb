/*
 * Loads a JSON array of transactions from a UTF-8 file into a Session, calling
 * TransactionJsonReader.read while the array has more elements and adding each result; any failure
 * leaves readSessionInto unchecked through sneakyThrow.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.lib.JsonTokenReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class JsonSessionImporter extends SessionImporter {

  @Override
  public final Session readSessionInto(File file, Session session) {
    try {
      Session result;
      // A null session starts a new one; otherwise transactions are appended to the given session,
      // which is the one returned.
      result = session != null ? session : new Session();
      JsonTokenReader reader;
      reader = new JsonTokenReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), "UTF-8"));
      reader.beginArray();
      TransactionJsonReader transactionJsonReader;
      transactionJsonReader = new TransactionJsonReader(reader);
      while (reader.hasNext()) {
        result.addTransaction(transactionJsonReader.read());
      }
      reader.endArray();
      return result;
    }
    catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T)thrown;
  }
}
