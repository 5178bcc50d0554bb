/*
 * Declares how a TransactionCollector's transactions are exported, either to a file or to an
 * output stream; both operations may throw IOException.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.TransactionCollector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface SessionExporter extends Exporter {

  void writeToFile (TransactionCollector transactions, File file) throws IOException;

  void writeToStream (TransactionCollector transactions, OutputStream out) throws IOException;

}
