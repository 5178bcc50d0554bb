/*
 * Shows a transaction's messages as a table with one row per message: type display name, start
 * date, end date and text content. createViewer wraps the given list in WebSocketTableModel and
 * builds a sortable table that sizes its columns to their content. It adds a popup menu and a
 * column-sort listener, then returns the table inside a ComponentViewer. The model reads from the
 * list on every call, so rows follow the list's current contents.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import com.xk72.charles.gui.lib.table.ColumnSizedTableModel;
import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.lib.table.MemoryJTable;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.proxy.websocket.WebSocketMessage.Type;

import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import org.eclipse.jdt.annotation.NonNull;

public class WebSocketBodyViewer extends WebSocketViewer {
    public WebSocketBodyViewer() {
        super(ComponentViewer.class);
    }

    @Override
    public final String getTitle() {
        return "WebSocket";
    }

    @Override
    protected final ViewerContent createViewer(@NonNull Transaction transaction, int index, List messages) {
        WebSocketTableModel model = new WebSocketTableModel(messages);

        // Index of the last column, 3 with four columns, handed to the sort listener.
        int last = model.getColumnCount() - 1;

        // TableRowSorter lets users sort rows by clicking column headers; the string argument is a
        // key given to MemoryJTable.
        JTable table = new MemoryJTable(model, new TableRowSorter<WebSocketTableModel>(model), "WebSocketBodyViewer.TABLE_COLUMN_STATES") {
            @Override
            protected void layoutColumns() {
                // Columns are laid out by sizing them to their content.
                TableUtils.sizeColumnsToContent(this);
            }
        };

        createPopupMenu(table);

        table.addMouseListener(new ColumnSortMouseListener(last));

        return new ComponentViewer(transaction, index, table);
    }

    public static class WebSocketTableModel extends AbstractTableModel implements ColumnSizedTableModel {
        private final List<WebSocketMessage> messages;

        /**
         * Keeps the list it is given; nothing is copied.
         */
        public WebSocketTableModel(List<WebSocketMessage> messages) {
            this.messages = messages;
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Reporting Date for Start and End lets the row sorter compare those columns as dates
            // rather than as strings.
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return Date.class;
                case 2:
                    return Date.class;
                case 3:
                    return String.class;
                default:
                    return String.class;
            }
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Type";
                case 1:
                    return "Start";
                case 2:
                    return "End";
                case 3:
                    return "Message";
                default:
                    return "";
            }
        }

        @Override
        public int getRowCount() {
            return messages.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A rowIndex outside the list makes List.get throw.
            WebSocketMessage message = messages.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return message.getType().getDisplayName();
                case 1:
                    return message.getStart();
                case 2:
                    return message.getEnd();
                case 3:
                    return message.getStringContent();
                default:
                    return null;
            }
        }

        @Override
        public Object referenceValue(int column) {
            switch (column) {
                case 0:
                    return Type.ENCODED_BINARY.getDisplayName();
                case 1:
                    // The Date columns get a freshly created current Date.
                    return new Date();
                case 2:
                    return new Date();
                case 4:
                    return "";
                default:
                    return null;
            }
        }

        @Override
        public float growWeight(int column) {
            // Only the Message column, index 3, gets a nonzero weight.
            if (column == 3) {
                return 1f;
            }
            return 0f;
        }
    }
}
