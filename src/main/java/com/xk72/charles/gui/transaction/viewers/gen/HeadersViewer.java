/*
 * Shows the headers of a request or response part as a gridless, headerless name/value table.
 * acceptsTransaction and createViewer both take the headers from AbstractBodyViewer.selectHeaders,
 * so the viewer is offered only when headers exist. HeaderTableModel maps table rows onto header
 * fields, adding a leading row for the first line when the fields are HttpFields but not
 * Http2Fields. It also supplies column grow weights used for sizing. Find hits with location 1 or
 * 4 map to the first row.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.table.ColumnSizedTableModel;
import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.lib.table.NameValueTableCellRenderer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;

import java.util.EnumSet;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.eclipse.jdt.annotation.NonNull;

public class HeadersViewer extends AbstractScrollPaneTransactionViewer {
    public HeadersViewer() {
        super(TableHitViewer.class);
    }

    @Override
    public final String getTitle() {
        return "Headers";
    }

    @Override
    public final boolean acceptsTransaction(@NonNull Transaction t, int part) {
        return AbstractBodyViewer.selectHeaders(t, part) != null;
    }

    @Override
    public final Integer findRowForHit(@NonNull ModelNodeHit hit) {
        // Any other hit location returns null, meaning no row is selected.
        if (hit.getWhere() == 1 || hit.getWhere() == 4) {
            return 0;
        }
        return null;
    }

    @Override
    public final int getSelectedRow() {
        return 80;
    }

    @Override
    protected final ViewerContent createViewer(@NonNull Transaction t, int part) {
        final JTable table;
        final Fields fields = AbstractBodyViewer.selectHeaders(t, part);
        // Null headers yield a null viewer.
        if (fields != null) {

            final HeaderTableModel tableModel;

            tableModel = new HeaderTableModel(fields);
            table = new HeadersTable(this, tableModel);

            table.addMouseListener(new ColumnSortMouseListener(1, 0));
            // The renderer is registered for String, which is the column class the model reports
            // for both columns.
            table.setDefaultRenderer(String.class, new NameValueTableCellRenderer());

            TableUtils.styleTableWithOptions(table, EnumSet.of(
                    TableUtils.TableOptions.NoStripes,
                    TableUtils.TableOptions.CustomFont,
                    TableUtils.TableOptions.ContentTextSize
            ));

            table.setShowGrid(false);
            // Removing the table header hides the Name and Value column titles.
            table.setTableHeader(null);
            table.setColumnSelectionAllowed(false);
            table.setRowSelectionAllowed(true);

            return new TableHitViewer(t, part, table);
        }

        return null;
    }

    static class HeaderTableModel extends AbstractTableModel implements ColumnSizedTableModel {
        private final Fields fields;

        HeaderTableModel(Fields fields) {
            this.fields = fields;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public String getColumnName(int column) {
            if (column == 0) return "Name";
            return "Value";
        }

        @Override
        public int getRowCount() {
            // HttpFields that are not Http2Fields get one extra row for the first line, so 5
            // fields give 6 rows; HTTP/2 and other field types give exactly the field count.
            return fields instanceof HttpFields && !(fields instanceof Http2Fields) ? fields.getFieldCount() + 1 : fields.getFieldCount();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            int fieldIndex = rowIndex;
            // In the HTTP/1-style case, row 0 holds the first line with a null name and every
            // later row is shifted down by one, so row 3 shows field 2.
            if (fields instanceof HttpFields && !(fields instanceof Http2Fields)) {
                if (rowIndex == 0) {
                    if (columnIndex == 0) {
                        return null;
                    } else {
                        return ((HttpFields)fields).getFirstLine();
                    }
                } else {
                    fieldIndex--;
                }
            }
            if (columnIndex == 0) {
                return fields.getFieldName(fieldIndex);
            } else {
                return fields.getFieldValue(fieldIndex);
            }
        }

        // ColumnSizedTableModel implementation

        @Override
        public Object referenceValue(int column) {
            return null;
        }

        @Override
        public boolean measureColumnValues(int column) {
            return true;
        }

        @Override
        public float growWeight(int column) {
            // The value column weighs ten times the name column, and any other column index gets
            // 0.
            switch (column) {
                case 0: return 0.10f;
                case 1: return 1f;
                default: return 0;
            }
        }
    }
}
