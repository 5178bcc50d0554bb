/*
 * Shows multipart request or response bodies as a tree table with one row per part.
 * acceptsTransaction takes a transaction only when the chosen headers declare a multipart body and
 * that side has a body. createViewer delegates to renderViewer, which parses the body stream into
 * a MultipartBody and wraps it in a MultipartTreeTableModel. renderViewer then returns a
 * MultipartTransactionView holding the styled table and the parsed body.
 */
package com.xk72.charles.gui.transaction.viewers.multipart;

import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyUtils;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;

public class MultipartBodyViewer extends AbstractScrollPaneTransactionViewer {
  public MultipartBodyViewer() {
    super(MultipartTransactionView.class);
  }

  @Override
  public final TransactionViewer.ViewerContentType getContentType() {
    return TransactionViewer.ViewerContentType.MULTIPART;
  }

  @Override
  public final String getTitle() {
    return "Multipart";
  }

  @SneakyThrows
  protected MultipartTransactionView renderViewer(@NonNull Transaction transaction, int contentType) {
    // contentType selects which side's headers and body are read; the Content-Type header value is
    // passed to MultipartBody for parsing.
    Fields headers = AbstractBodyViewer.selectHeaders(transaction, contentType);
    InputStream is = this.getBodyStream(transaction, contentType);
    String contentTypeHeaderValue = BodyUtils.getContentType(headers);

    MultipartBody multipartBody;
    MultipartTreeTableModel multipartTreeTableModel;
    try {
      multipartBody = new MultipartBody(is, contentTypeHeaderValue);
      multipartTreeTableModel = new MultipartTreeTableModel(multipartBody);
    }
    catch (IOException ioe) {
      // A parse failure becomes a TransactionViewerException with a fixed message instead of a raw
      // IOException.
      throw new TransactionViewerException("Failed to decode Multipart body");
    }

    JTreeTable multipartTreeTable = new JTreeTable(multipartTreeTableModel) {
      @Override
      public void doLayout() {
        TableUtils.sizeColumnsToContent(this);
        super.doLayout();
      }
    };
    // The root node is the MultipartBody itself, so only its parts show; expand handles appear
    // only when some part has parts of its own.
    multipartTreeTable.getTree().setRootVisible(false);
    multipartTreeTable.getTree().setShowsRootHandles(multipartTreeTableModel.hasNestedParts());
    multipartTreeTable.addMouseListener(new ColumnSortMouseListener(1, 0));
    multipartTreeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
    styleTable(multipartTreeTable);

    return new MultipartTransactionView(transaction, contentType, multipartTreeTable, multipartBody);
  }

  @Override
  public final boolean acceptsTransaction(final @NonNull Transaction t, final int contentType) {
    // Accepts only when headers exist for the chosen side, they declare a multipart type, and a
    // body is present.
    Fields headers = AbstractBodyViewer.selectHeaders(t, contentType);
    if (headers != null) {
      if (MultipartBody.isMultipart(headers) && this.hasBody(t, contentType)) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected ViewerContent createViewer(@NonNull Transaction transaction, int contentType) {
    return renderViewer(transaction, contentType);
  }
}
