/*
 * Contract for writing a Session to a file or an output stream, plus the file extension and
 * display name an exporter reports.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface Exporter {

  void writeToFile(Session session, File file) throws IOException;

  void writeToStream(Session session, OutputStream output) throws IOException;

  String getFileExtension();

  String getName();
}
