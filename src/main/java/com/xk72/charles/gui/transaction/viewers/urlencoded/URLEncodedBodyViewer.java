/*
 * Shows a form-encoded HTTP body as a table of parsed fields. A transaction direction is accepted
 * only when that side has headers, a body and a form-urlencoded content type. The viewer then
 * parses the body with the charset from those headers and wraps the table in a ComponentViewer.
 */
package com.xk72.charles.gui.transaction.viewers.urlencoded;

import com.xk72.charles.gui.lib.URLEncodedParserTableModel;
import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.lib.table.MemoryJTable;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyUtils;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public class URLEncodedBodyViewer extends AbstractScrollPaneTransactionViewer {
  public URLEncodedBodyViewer() {
    super(ComponentViewer.class);
  }

  @Override
  public final TransactionViewer.ViewerContentType getContentType() {
    return TransactionViewer.ViewerContentType.URL_ENCODED;
  }

  @Override
  public final String getTitle() {
    return "Form";
  }

  @Override
  public final boolean acceptsTransaction(@NonNull final Transaction transaction, final int direction) {
    final Fields headers = AbstractBodyViewer.selectHeaders(transaction, direction);
    // The null check comes first, so isFormUrlEncoded is never called with null headers.
    return headers != null && hasBody(transaction, direction) && UrlEncodedParser.isFormUrlEncoded(headers);
  }

  @Override
  protected final ViewerContent createViewer(@NonNull final Transaction transaction, final int direction) {
    ViewerContent rootNode = null;

    final Fields headers = AbstractBodyViewer.selectHeaders(transaction, direction);
    final byte[] body = getBody(transaction, direction);
    // A null body leaves rootNode null, so the method returns no viewer content.
    if (body != null) {
      rootNode = new ComponentViewer(transaction, direction, createTable(new UrlEncodedParser(new String(body), BodyUtils.getCharset(headers))));
    }
    return rootNode;
  }

  private JTable createTable(final UrlEncodedParser parser) {
    // The table starts on a model over an empty parser and gets the real model only after styling
    // and the sort listener are applied. On each layout the columns are sized to fit their
    // content.
    final JTable table = new MemoryJTable(new URLEncodedParserTableModel(new UrlEncodedParser()), "URLEncodedBodyViewer.TABLE_COLUMN_STATES") {
      @Override
      protected void layoutColumns() {
        TableUtils.sizeColumnsToContent(this);
      }
    };
    styleTable(table);

    table.addMouseListener(new ColumnSortMouseListener(1, 0));
    // Swapping the model here puts the parsed fields into the already configured table.
    table.setModel(new URLEncodedParserTableModel(parser));

    return table;
  }
}
