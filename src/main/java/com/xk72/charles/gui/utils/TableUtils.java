/*
 * Keeps a bounded pool of outgoing HTTP and SSL connections for a ProxyBase, and offers static
 * helpers that style Swing tables, size their columns to their content and stop cell editing. A
 * caller takes a connection from getConnection and must later hand it back through release, saying
 * whether it can be reused; shutdown closes the idle ones and makes every later release close its
 * connection. The idleConnections list is both the lock and the wait/notify monitor for the pool,
 * and it guards connectionCount, which is capped at maxConnections. styleTableWithOptions installs
 * default renderers before applyHeaderRenderers reads them to align the headers.
 */
package com.xk72.charles.gui.utils;

import com.xk72.charles.gui.lib.SizeValue;
import com.xk72.charles.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.xk72.charles.gui.lib.table.CharlesDefaultTableHeaderCellRenderer;
import com.xk72.charles.gui.lib.table.ColumnSizedTableModel;
import com.xk72.charles.gui.lib.table.DurationTableCellRenderer;
import com.xk72.charles.gui.lib.table.SizeTableCellRenderer;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.session.tables.DateTimeTableCellRenderer;
import com.xk72.charles.gui.session.tables.YesNoTableCellRenderer;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpRemoteConnection;
import com.xk72.proxy.http.HttpSettings;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.server.ProxyBase;
import com.xk72.proxy.ssl.SslConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.time.Duration;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.eclipse.jdt.annotation.NonNull;
import org.violetlib.vaquaclient.JTableWithMargins;

public final class TableUtils {
    private final ProxyBase proxy;
    private final int socketTimeout;
    private final int maxConnections;
    /**
     * Connections that were released as reusable and are waiting to be handed out again; every
     * access is synchronized on this list.
     */
    private final List<HttpRemoteConnection> idleConnections = new LinkedList<HttpRemoteConnection>();
    /**
     * Counts connections that getConnection has opened and closeConnection has not yet closed;
     * getConnection only opens a new one while this is below maxConnections.
     */
    private int connectionCount = 0;
    /**
     * Once set, release closes connections instead of adding them to the idle list.
     */
    private boolean shutdown = false;
    public TableUtils(ProxyBase proxy) {
        this.proxy = proxy;

        this.socketTimeout = 300000; // 5 minutes

        this.maxConnections = 4;
    }
    /**
     * Sets the flag and closes the idle connections under the same lock, so a concurrent release
     * cannot slip a connection back into the list after it was emptied.
     */
    public final void shutdown() {
        synchronized (idleConnections) {
            shutdown = true;
            Iterator iterator = idleConnections.iterator();
            while (iterator.hasNext()) {
                HttpRemoteConnection conn = (HttpRemoteConnection) iterator.next();
                // closeConnection takes the lock on idleConnections again, which works here
                // because Java monitors are reentrant.
                closeConnection(conn);
            }
            idleConnections.clear();
        }
    }
    /**
     * Loops until it can return a connection: it first reuses a matching live idle connection,
     * then opens a new one if the cap allows, then repurposes any idle connection, and otherwise
     * waits for closeConnection to free a slot.
     */
    public final HttpRemoteConnection getConnection(ProxyEvent e) throws InterruptedIOException, SocketException {
        HttpRemoteConnection connection;

        while (true) {
            boolean open;
            synchronized (idleConnections) {
                Iterator iterator = idleConnections.iterator();
                while (iterator.hasNext()) {
                    connection = (HttpRemoteConnection) iterator.next();
                    // Only an idle connection that does not differ from the event is reused as is;
                    // dead matches are closed, which also frees their slot.
                    if (!connection.differsFrom(e)) {
                        iterator.remove();
                        if (connection.isAlive()) {
                            e.setKeptAlive(true);
                            e.setClientKeptAlive(true);
                            connection.reuse(e);
                            return connection;
                        } else {
                            closeConnection(connection);
                        }
                    }
                }
                // Reserves a slot while holding the lock, so the slow open and handshake can run
                // outside it without two threads going past the cap. For example, with 3 of 4
                // slots counted, one caller gets the fourth and the next caller has to wait.
                open = false;
                if (connectionCount < maxConnections) {
                    connectionCount++;
                    open = true;
                } else {
                    if (idleConnections.isEmpty()) {
                        try {
                            // closeConnection calls notifyAll on this monitor after it decrements
                            // the count, which wakes this wait; the outer loop then scans again.
                            idleConnections.wait();
                        } catch (InterruptedException ex) {
                            throw new InterruptedIOException();
                        }
                    } else {
                        // At the cap but with only non-matching idle connections, the oldest one
                        // is reconnected for this event rather than making the caller wait.
                        connection = idleConnections.remove(0);
                        e.setKeptAlive(false);
                        e.setClientKeptAlive(false);
                        connection.reconnect(e);
                        return connection;
                    }
                }
            }
            // Reached only when a slot was reserved above; the connection is created outside the
            // lock.
            if (open) {
                // Secure protocols get an SslConnection, which is opened, given the read timeout
                // and then handshaken; keep-alive is cleared on the event in both branches because
                // the connection is new.
                if (e.getProtocol() != null && HttpUtils.isSecureProtocol(e.getProtocol())) {
                    connection = new SslConnection(proxy);
                    e.setKeptAlive(false);
                    e.setClientKeptAlive(false);
                    ((SslConnection) connection).open(e);
                    Socket s = ((SslConnection) connection).getSocket();
                    s.setSoTimeout(socketTimeout);
                    ((SslConnection) connection).handshake(e, new HttpSettings());
                } else {
                    connection = new HttpRemoteConnection(proxy);
                    e.setKeptAlive(false);
                    e.setClientKeptAlive(false);
                    connection.open(e);
                    Socket s = connection.getSocket();
                    s.setSoTimeout(socketTimeout);
                }
                return connection;
            }
        }
    }
    /**
     * Decrements connectionCount in the finally block, so the slot is freed and waiters are woken
     * even when close throws.
     */
    private void closeConnection(HttpRemoteConnection connection) {
        try {
            connection.close();
        } catch (IOException ex) {
            // Ignore
        } finally {
            synchronized (idleConnections) {
                connectionCount--;
                idleConnections.notifyAll();
            }
        }
    }
    /**
     * Reusable connections go back to the idle list unless the pool is shut down; all other
     * connections are closed, which frees their slot.
     */
    public final void release(HttpRemoteConnection connection, boolean reusable) {
        if (reusable) {
            synchronized (idleConnections) {
                if (shutdown) {
                    // No more connections allowed
                } else {
                    idleConnections.add(connection);
                    return;
                }
            }
        }
        closeConnection(connection);
    }

    /**
     * Styles with no options set, which means stripes, the table's own font and JTable's usual
     * Boolean renderer.
     */
    public static void styleTable(JTable t) {
        styleTableWithOptions(t, EnumSet.noneOf(TableUtils$TableOptions.class));
    }
    /**
     * The order matters here: the default renderers must be installed before applyHeaderRenderers,
     * which reads them to choose header alignment.
     */
    public static void styleTableWithOptions(JTable t, EnumSet<@NonNull TableUtils$TableOptions> options) {
        UIUtils.prepareComponent(t);
        t.setOpaque(true);
        TableStyler.applyStyle(t);
        t.setIntercellSpacing(new Dimension(8, 0));
        t.setShowVerticalLines(true);
        if (t instanceof JTableWithMargins) {
            t.putClientProperty("JTable.viewStyle", "inset");
        }

        boolean stripes = false;
        if (!options.contains(TableUtils$TableOptions.NoStripes)) {
            stripes = true;
            t.putClientProperty("Quaqua.Table.style", "striped");
        }

        boolean customFont = false;
        if (options.contains(TableUtils$TableOptions.CustomFont)) {
            customFont = true;
            // ContentTextSize only has an effect together with CustomFont, where it picks the
            // TextArea font instead of the Table font.
            Font f = TransactionLabel.getUIFont(options.contains(TableUtils$TableOptions.ContentTextSize) ? "TextArea" : "Table");
            t.setFont(f);
            // Padding is twice the row margin, but at least 6. For example, a margin of 1 and a
            // font height of 14 give 14 + 6 = 20, and a taller existing row height is kept.
            int b = Math.max(3, t.getRowMargin()) << 1;
            t.setRowHeight(Math.max(t.getRowHeight(), TransactionLabel.getFontHeight(t, f) + b));
            if (t.getTableHeader() != null) {
                t.getTableHeader().setFont(TransactionLabel.getUIFont("TableHeader"));
            }
        } else {
            int b = Math.max(3, t.getRowMargin()) << 1;
            t.setRowHeight(Math.max(t.getRowHeight(), TransactionLabel.getFontHeight(t, t.getFont()) + b));
        }

        t.setDefaultRenderer(Object.class, new CharlesDefaultTableCellRenderer());
        t.setDefaultRenderer(Number.class, CharlesDefaultTableCellRenderer.NUMBER_RENDERER);
        t.setDefaultRenderer(SizeValue.class, new SizeTableCellRenderer());
        t.setDefaultRenderer(Duration.class, new DurationTableCellRenderer());
        t.setDefaultRenderer(Date.class, new DateTimeTableCellRenderer());
        // Without ReadOnly, Boolean columns keep JTable's own Boolean renderer.
        if (options.contains(TableUtils$TableOptions.ReadOnly)) {
            t.setDefaultRenderer(Boolean.class, new YesNoTableCellRenderer());
        }

        applyHeaderRenderers(t);

        // Tree tables also get their tree styled, using the same stripe and font choices as the
        // table.
        if (t instanceof JTreeTable) {
            styleTree((JTreeTable) t, stripes, customFont);
        }
    }
    /**
     * Clearing the tree's opacity when stripes are on lets the table's striped rows show through
     * behind the tree.
     */
    private static void styleTree(JTreeTable t, boolean stripes, boolean customFont) {
        JTree tree = t.getTree();

        if (customFont) {
            tree.setFont(TransactionLabel.getUIFont("Tree"));
        }

        if (stripes) {
            tree.setOpaque(false);
        }

        // Points the tree at its owning table through a client property and adds a mouse listener
        // that takes both the tree and the table.
        t.getTree().putClientProperty("Quaqua.Component.cellRendererFor", t);

        tree.addMouseListener(new TreeTableMouseListener(tree, t));
    }
    /**
     * Aligns column headers with the alignment of their cell renderers.
     */
    private static void applyHeaderRenderers(JTable t) {
        if (t.getTableHeader() != null) {
            t.getTableHeader().setOpaque(true);
        }
        for (int columnIndex = 0; columnIndex < t.getColumnCount(); columnIndex++) {
            TableColumn tableColumn = t.getColumnModel().getColumn(columnIndex);
            // Only empty or look-and-feel supplied header renderers are replaced, so headers the
            // application set itself are kept; left-aligned cells leave the header as it is.
            if (tableColumn.getHeaderRenderer() == null || tableColumn.getHeaderRenderer() instanceof UIResource) {
                Class columnClass = t.getModel().getColumnClass(t.convertColumnIndexToModel(columnIndex));
                // A column's own cell renderer takes precedence over the table's default for the
                // column's model class.
                TableCellRenderer cellRenderer = tableColumn.getCellRenderer() == null ? t.getDefaultRenderer(columnClass) : tableColumn.getCellRenderer();
                if (cellRenderer instanceof JLabel) {
                    int alignment = ((JLabel) cellRenderer).getHorizontalAlignment();
                    if (alignment == SwingConstants.CENTER) {
                        tableColumn.setHeaderRenderer(CharlesDefaultTableHeaderCellRenderer.CENTER_RENDERER);
                    } else if (alignment == SwingConstants.RIGHT) {
                        tableColumn.setHeaderRenderer(CharlesDefaultTableHeaderCellRenderer.RIGHT_RENDERER);
                    }
                }
            }
        }
    }
    /**
     * Sets the JTable client property that makes the table end editing when it loses focus, so an
     * edit is not left open.
     */
    public static void enableEditTermination(JTable table) {
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }
    /**
     * Sizes each column that still has its default widths and returns true if any column was
     * changed; applying it again to a column that was already sized does nothing.
     */
    public static boolean sizeColumnsToContent(JTable table) {
        boolean changed = false;

        for (int columnIndex = 0; columnIndex < table.getColumnCount(); columnIndex++) {
            boolean columnChanged = false;

            TableColumn columnOnlyCache = table.getColumnModel().getColumn(columnIndex);

            TableColumn resizableColumn = columnOnlyCache;

            boolean doResize = true;
            // These are TableColumn's default min, preferred, current and max widths, so a column
            // that was sized before or set up by hand is skipped.
            if (resizableColumn.getMinWidth() == 15 && resizableColumn.getPreferredWidth() == 75 && resizableColumn.getWidth() == 75 && resizableColumn.getMaxWidth() == Integer.MAX_VALUE) {
                // we assume that has not yet resized
            } else {
                doResize = false;
            }

            if (doResize) {
                // get the minimum width
                int minColumnWidth;
                TableColumn minColumn = resizableColumn;
                TableColumn maxColumn = resizableColumn;

                ColumnSizedTableModel model = table.getModel() instanceof ColumnSizedTableModel ? (ColumnSizedTableModel) table.getModel() : null;
                int modelCol = table.convertColumnIndexToModel(columnIndex);
                // The minimum width is taken from the model's hard-coded value if there is one,
                // otherwise from the header's preferred width, otherwise it is 20.
                Integer hardCoded = model != null ? model.minWidth(modelCol) : null;
                if (hardCoded != null) {
                    minColumnWidth = hardCoded;
                } else if (minColumn.getHeaderRenderer() != null) {
                    TableCellRenderer renderer = minColumn.getHeaderRenderer();
                    Component comp = renderer.getTableCellRendererComponent(table, minColumn.getHeaderValue(), false, false, 0, columnIndex);
                    Dimension d = comp.getPreferredSize();
                    minColumnWidth = d.width;
                } else if (table.getTableHeader() != null) {
                    TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
                    Component comp = renderer.getTableCellRendererComponent(table, minColumn.getHeaderValue(), false, false, 0, columnIndex);
                    Dimension d = comp.getPreferredSize();
                    minColumnWidth = d.width;
                } else {
                    minColumnWidth = 20;
                }

                // Both the minimum and the preferred width include the intercell spacing, which
                // styleTableWithOptions sets to 8.
                minColumnWidth += table.getIntercellSpacing().width;

                // get the preferred width
                int prefColumnWidth;

                model = (ColumnSizedTableModel) (table.getModel() instanceof ColumnSizedTableModel ? table.getModel() : null);
                modelCol = table.convertColumnIndexToModel(columnIndex);
                hardCoded = model != null ? model.preferredWidth(modelCol) : null;
                if (hardCoded != null) {
                    prefColumnWidth = hardCoded;
                } else {
                    prefColumnWidth = 0;

                    // add header width
                    TableCellRenderer renderer = maxColumn.getHeaderRenderer();
                    if (renderer == null && table.getTableHeader() != null) {
                        renderer = table.getTableHeader().getDefaultRenderer();
                    }

                    if (renderer != null) {
                        Component comp = renderer.getTableCellRendererComponent(table, maxColumn.getHeaderValue(), false, false, 0, columnIndex);
                        Dimension d = comp.getPreferredSize();
                        prefColumnWidth = d.width;
                    }

                    TableCellRenderer cellRenderer = table.getCellRenderer(0, columnIndex);
                    // Models can ask for one reference value to be measured instead of the real
                    // cells; that path skips the 300 cap below.
                    if (model != null && !model.measureColumnValues(modelCol)) {
                        prefColumnWidth = Math.max(cellRenderer.getTableCellRendererComponent(table, model.referenceValue(modelCol), false, false, 0, columnIndex).getPreferredSize().width, prefColumnWidth);
                    } else {
                        int rows = table.getRowCount();
                        if (rows > 0) {
                            // Measures at most the first 100 view rows, each mapped to its model
                            // row. With no rows, a null value is rendered so the width still
                            // reflects the renderer.
                            for (int row = 0; row < Math.min(100, rows); row++) {
                                Object value = table.getModel().getValueAt(table.convertRowIndexToModel(row), modelCol);
                                Component comp = cellRenderer.getTableCellRendererComponent(table, value, false, false, row, columnIndex);
                                Dimension d = comp.getPreferredSize();
                                int w = d.width;
                                // Tree renderer components get 4 extra pixels.
                                if (comp instanceof JTree) {
                                    w = w + 4;
                                }
                                prefColumnWidth = Math.max(prefColumnWidth, w);
                            }
                        } else {
                            Component comp = cellRenderer.getTableCellRendererComponent(table, null, false, false, 0, columnIndex);
                            Dimension d = comp.getPreferredSize();
                            int w = d.width;
                            if (comp instanceof JTree) {
                                w = w + 4;
                            }
                            prefColumnWidth = Math.max(prefColumnWidth, w);
                        }
                        // Caps the measured width at 300 before the spacing is added. For example,
                        // a 60 wide header with a 120 wide widest cell gives 120 + 8 = 128, while
                        // a 400 wide cell gives 300 + 8 = 308.
                        prefColumnWidth = Math.min(300, prefColumnWidth);
                    }
                }

                // Allow for margin
                prefColumnWidth += table.getIntercellSpacing().width;

                model = (ColumnSizedTableModel) (table.getModel() instanceof ColumnSizedTableModel ? table.getModel() : null);
                modelCol = table.convertColumnIndexToModel(columnIndex);
                // If the model says so, the preferred width is also the maximum, so the column
                // cannot grow.
                if (model != null ? model.preferredWidthIsMaxWidth(modelCol) : false) { // default is false
                    resizableColumn.setMaxWidth(prefColumnWidth);
                } else {
                    model = (ColumnSizedTableModel) (table.getModel() instanceof ColumnSizedTableModel ? table.getModel() : null);
                    modelCol = table.convertColumnIndexToModel(columnIndex);
                    float growWeight = model != null ? model.growWeight(modelCol) : 0f;
                    // Otherwise the maximum is 1000 plus a term that scales with the model's grow
                    // weight; with no model, or a weight of 0, it is exactly 1000.
                    resizableColumn.setMaxWidth((int) (1000f + growWeight * 2.1474826E9f));
                }

                resizableColumn.setPreferredWidth(prefColumnWidth);
                resizableColumn.setWidth(prefColumnWidth);

                // value-like columns keep their preferred width as the minimum
                Class columnClazz = table.getModel().getColumnClass(table.convertColumnIndexToModel(columnIndex));
                // Number, size, duration, Boolean and date columns cannot shrink below their
                // preferred width; other columns can shrink down to the header-based minimum.
                boolean numeric = Number.class.isAssignableFrom(columnClazz) || columnClazz == SizeValue.class || columnClazz == Duration.class || columnClazz == Boolean.class || columnClazz == Date.class;
                if (numeric) {
                    resizableColumn.setMinWidth(prefColumnWidth);
                } else {
                    resizableColumn.setMinWidth(minColumnWidth);
                }

                columnChanged = true;
            }

            changed |= columnChanged;
        }
        return changed;
    }

    /*
        Stops editing in every table within the container; returns false if any editor refused.
    */
    public static boolean stopAllEditing(Container t) {
        // try and stop a JTable
        if (t instanceof JTable) {
            // The components inside a JTable are not searched; only its current editor, if any, is
            // asked to stop.
            if (((JTable) t).getCellEditor() != null) {
                return ((JTable) t).getCellEditor().stopCellEditing();
            } else {
                return true;
            }
        } else {
            boolean stopped = true;
            for (Component c : t.getComponents()) {
                // Keeps going after a failure, so every table in the container is still asked to
                // stop editing.
                if (c instanceof Container && !stopAllEditing((Container) c)) {
                    stopped = false;
                }
            }
            return stopped;
        }
    }

}
