/*
 * Lists the cookies of a request or response part in a two-column name/value table.
 * acceptsTransaction requires the part's headers to contain a Cookie field. createViewer parses
 * cookies from those same headers, wraps them in a CookieTableModel with a row sorter, and shows
 * them in a CookieTable whose column states are stored under a fixed property name.
 * createTableModel is a protected hook through which subclasses can supply their own model.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.cookies.Cookie;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import org.eclipse.jdt.annotation.NonNull;

public class CookieViewer extends AbstractScrollPaneTransactionViewer {
    public CookieViewer() {
        super(ComponentViewer.class);
    }

    @Override
    public final String getTitle() {
        return "Cookies";
    }

    @Override
    public final int getSelectedRow() {
        return 70;
    }

    @Override
    public final boolean acceptsTransaction(@NonNull Transaction t, int part) {
        Fields fields;
        // Headers may be null for a part; assigning inside the condition lets the Cookie lookup
        // run only when headers exist.
        return ((fields = AbstractBodyViewer.selectHeaders(t, part)) != null && fields.get("Cookie") != null);
    }

    protected CookieTableModel createTableModel(List<Cookie> cookies) {
        return new CookieTableModel(cookies);
    }

    @Override
    protected final ViewerContent createViewer(@NonNull Transaction t, int part) {
        final JTable table;

        final Fields fields = AbstractBodyViewer.selectHeaders(t, part);

        // The headers are not null-checked here; the call depends on acceptsTransaction having
        // found headers that contain a Cookie field.
        final CookieTableModel tableModel = createTableModel(Cookie.fromHeaders(fields));
        final TableRowSorter<CookieTableModel> tableRowSorter = new TableRowSorter<>(tableModel);

        table = new CookieTable(this, tableModel, tableRowSorter, "CookieViewer.TABLE_COLUMN_STATES");

        styleTable(table);

        table.addMouseListener(new ColumnSortMouseListener(1, 0));

        return new ComponentViewer(t, part, table);
    }

    public static class CookieTableModel extends AbstractTableModel {
        /**
         * The list is held as passed in, and getCookies returns that same list.
         */
        private final List<Cookie> cookies;

        public CookieTableModel(List<Cookie> cookies) {
            this.cookies = cookies;
        }

        public List<Cookie> getCookies() {
            return cookies;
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
            return cookies.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 gives the name, and any other column index falls through to the value.
            if (columnIndex == 0) {
                return cookies.get(rowIndex).getName();
            } else {
                return cookies.get(rowIndex).getValue();
            }
        }
    }
}
