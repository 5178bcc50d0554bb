/*
 * Copies a transaction's response to the clipboard: image responses as an image, all others as
 * decoded text.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.viewers.gen.ImageBodyViewer;
import com.xk72.charles.model.Transaction;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;

public class CopyToClipboardAction$Response extends CopyToClipboardAction {

  private final Transaction transaction;

  public CopyToClipboardAction$Response(Transaction transaction) {
    super("Copy Response");
    this.transaction = transaction;
  }

  @Override
  protected Transferable getBody() throws IOException {
    // The image path needs a response header and a positive size. Otherwise, or when the response
    // is not an image, the decoded text is used, and a null body returns null so nothing is
    // copied.
    if (transaction.getResponseHeader() != null && transaction.getResponseSize() > 0 && ImageBodyViewer.isImage(transaction)) {
      return new ImageTransferable(transaction.getDecodedResponseBody());
    } else {
      final String body = transaction.getDecodedResponseBodyAsString();
      if (body != null) {
        return new StringSelection(body);
      }
    }
    return null;
  }
}
