/*
 * Shows the query string of a transaction's file path as a table of parameters. Any direction is
 * accepted when the file contains a question mark. Everything after the first one is parsed with
 * the charset from that direction's headers, and the table is wrapped in a ComponentViewer.
 */
package com.xk72.charles.gui.transaction.viewers.urlencoded;

import com.xk72.charles.gui.lib.URLEncodedParserTableModel;
import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.lib.table.MemoryJTable;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.lib.BodyUtils;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public class URLEncodedQueryViewer extends AbstractScrollPaneTransactionViewer {
  public URLEncodedQueryViewer() {
    super(ComponentViewer.class);
  }

  @Override
  public final String getTitle() {
    return "Query String";
  }

  @Override
  public final int getSelectedRow() {
    return 70;
  }

  @Override
  public final boolean acceptsTransaction(@NonNull final Transaction transaction, final int direction) {
    // There is no check of the body or the content type, and direction plays no part in
    // acceptance.
    return transaction.getFile() != null && transaction.getFile().indexOf('?') != -1;
  }

  @Override
  protected final ViewerContent createViewer(@NonNull final Transaction transaction, final int direction) {
    ViewerContent rootNode = null;

    // Repeats the acceptance check, so a file with no '?' yields null.
    if (transaction.getFile() != null && transaction.getFile().indexOf('?') != -1) {
      final String file = transaction.getFile();
      // For /search?q=a&n=2 the query is q=a&n=2, and any later question mark stays inside the
      // query.
      final String query = file.substring(file.indexOf('?') + 1);

      rootNode = new ComponentViewer(transaction, direction, createTable(new UrlEncodedParser(query, BodyUtils.getCharset(selectHeaders(transaction, direction)))));
    }
    return rootNode;
  }

  private JTable createTable(final UrlEncodedParser parser) {
    // The real model is built first but set only after styling and the sort listener, so the table
    // starts on an empty parser.
    final URLEncodedParserTableModel model = new URLEncodedParserTableModel(parser);
    final JTable table = new MemoryJTable(new URLEncodedParserTableModel(new UrlEncodedParser()), "URLEncodedQueryViewer.TABLE_COLUMN_STATES") {
      @Override
      protected void layoutColumns() {
        TableUtils.sizeColumnsToContent(this);
      }
    };
    styleTable(table);

    table.addMouseListener(new ColumnSortMouseListener(1, 0));
    table.setModel(model);

    return table;
  }
}
