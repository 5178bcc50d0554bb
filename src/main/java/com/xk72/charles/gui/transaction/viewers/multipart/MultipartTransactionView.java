/*
 * Pairs the tree table shown for a multipart body with the parsed MultipartBody it displays. The
 * transaction, content type and table go to TreeTableViewer, and the body is exposed through a
 * getter.
 */
package com.xk72.charles.gui.transaction.viewers.multipart;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.editors2.TreeTableViewer;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.model.Transaction;

import org.eclipse.jdt.annotation.NonNull;

public class MultipartTransactionView extends TreeTableViewer {
  private final @NonNull MultipartBody multipartBody;

  public MultipartTransactionView(@NonNull Transaction transaction, int contentType, @NonNull JTreeTable treeTable, @NonNull MultipartBody multipartBody) {
    super(transaction, contentType, treeTable);
    this.multipartBody = multipartBody;
  }

  public final MultipartBody getMultipartBody() {
    return this.multipartBody;
  }
}
