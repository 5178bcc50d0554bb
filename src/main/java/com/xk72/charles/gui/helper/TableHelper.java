/*
 * Builds a panel around a JTable backed by a ColumnFilterTarget model: an optional wrapped title,
 * the scrolling table, and a button row with Add, Remove and a text filter. createPanel builds
 * that panel once and caches it, so the title, table height and extra button count are read only
 * on the first addTo, and a row remover set later reaches neither the Add button nor double-click
 * editing. buildButtonPanel keeps the buttons in step with selection, enabled state and model
 * changes through listeners it attaches to the table. Subclasses can override createButtonPanel,
 * and the static builder can serve other tables.
 */
package com.xk72.charles.gui.helper;

import com.xk72.charles.gui.lib.PlaceholderTextField;
import com.xk72.charles.gui.lib.table.ColumnFilterTarget;
import com.xk72.charles.gui.lib.table.DisableAwareRenderer;
import com.xk72.charles.gui.lib.table.ItemSink;
import com.xk72.charles.gui.lib.table.ObjectTableModel;
import com.xk72.charles.gui.transaction.chart.DefaultChartTableCellRenderer;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.IconLoader;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.util.FlushScheduler;

import java.awt.Container;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

/**
 * @param <T> the row object type
 *
 * Base class for tables which present a list of objects, with buttons for add/remove, and disabling support
 */
public class TableHelper<T> {
    protected JTable table;
    protected ColumnFilterTarget<T> model;
    private String title;
    /**
     * Height of the table's layout row in lp units; the default of 150 gives a row constraint of
     * [150lp,fill].
     */
    private int tableHeight = 150;
    protected int extraButtonCount;

    private JPanel panel;
    private JPanel buttonPanel;
    private JTextArea titleArea;

    /**
     * Receives a row through putAt on double-click and is handed to the Add button's listener;
     * while it is null, no double-click editing is installed.
     */
    protected ItemSink<T> rowRemover;

    public TableHelper(ColumnFilterTarget<T> model) {
        // A TableRowSorter is always created here, so the filter field is visible for tables made
        // through this constructor.
        this(model, new TableRowSorter<>(model));
    }

    private TableHelper(ColumnFilterTarget<T> model, TableRowSorter<? extends ColumnFilterTarget<T>> rowSorter) {
        this.model = model;

        table = new AddRemoveTableHelperClosure(this, model);
        TableUtils.styleTable(table);
        TableUtils.enableEditTermination(table);
        table.setRowSorter(rowSorter);
        table.setDefaultRenderer(Object.class, DefaultChartTableCellRenderer.INSTANCE);
    }

    public final void focusTable() {
        table.requestFocusInWindow();
    }

    public final void setTableEnabled(boolean enabled) {
        table.setEnabled(enabled);
        // The selection is cleared on both enable and disable, and the title area, which exists
        // only once a titled panel is built, follows the same state.
        table.getSelectionModel().clearSelection();
        if (titleArea != null) titleArea.setEnabled(enabled);
    }

    protected JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout("fill,ins 0", "[]3lp[]push[right]"));
        // Reads rowRemover and extraButtonCount at the moment of the call, so they must be set
        // before the panel is first built.
        return buildButtonPanel(panel, table, rowRemover, extraButtonCount);
    }

    /**
     * Add and Remove buttons and a filter field to the supplied JPanel, along with table listeners for enabling/disabling etc
     */
    protected static <T> JPanel buildButtonPanel(JPanel panel, JTable table, ItemSink<T> rowRemover, int extraButtonCount) {
        JButton addButton = new JButton(IconLoader.getIcon("add", "ui"));
        addButton.addActionListener(new AddRowActionListener(table, rowRemover, extraButtonCount));
        addButton.putClientProperty("JButton.buttonType", "gradient");

        AddRemoveTableHelperClosure5 removeAction = new AddRemoveTableHelperClosure5("Remove", IconLoader.getIcon("remove", "ui"), table);
        JButton removeButton = new JButton(removeAction);
        removeButton.setHideActionText(true);
        removeButton.putClientProperty("JButton.buttonType", "gradient");

        // Add starts with the table's current enabled state and Remove always starts disabled;
        // later changes come from the listeners attached below.
        if (!table.isEnabled()) addButton.setEnabled(false);
        removeButton.setEnabled(false);

        // Delete and Backspace map to one action key that is bound to the Remove button's own
        // action, so keyboard removal and the button share one code path.
        table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");
        table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("BACK_SPACE"), "delete");
        table.getActionMap().put("delete", removeAction);

        JTextField filterField = createFilterField(table);
        // Hidden when the table has no row sorter, because the filter works by setting a row
        // filter on a TableRowSorter.
        filterField.setVisible(table.getRowSorter() != null);

        table.getSelectionModel().addListSelectionListener(new RemoveButtonSelectionListener(removeButton, table));

        table.addPropertyChangeListener("enabled", new TableEnabledListener(addButton, removeButton, table, filterField));
        table.addPropertyChangeListener("tableCellEditor", new CellEditorChangeListener(removeButton, table));

        table.getModel().addTableModelListener(new RemoveButtonModelListener(removeButton, table));

        panel.add(addButton, "wmin 27lp");
        panel.add(removeButton, "wmin 27lp");
        panel.add(filterField, "gap r,wmin 200lp");

        return panel;
    }

    private static JTextField createFilterField(JTable table) {
        PlaceholderTextField textField = new PlaceholderTextField();
        textField.setPlaceholder("Filter");
        textField.putClientProperty("JTextField.variant", "search");
        // Edits go through the scheduler with a 100 argument instead of refiltering directly;
        // Pattern.quote makes the typed text literal, and regexFilter with no column indexes runs
        // find on every column, so typing a.b shows only rows with exactly a.b somewhere in a
        // cell, case-sensitively.
        FlushScheduler scheduler = new FlushScheduler(() -> {
            ((TableRowSorter<?>)table.getRowSorter()).setRowFilter(RowFilter.regexFilter(Pattern.quote(textField.getText())));
        }, 100);
        textField.getDocument().addDocumentListener(new FilterDocumentListener(scheduler));

        return textField;
    }

    /**
     * True when at least one selected view row maps to a model row that the model reports as
     * removable; an empty selection gives false.
     */
    private static <T> boolean hasRemovableSelection(JTable table) {
        ColumnFilterTarget model = (ColumnFilterTarget) table.getModel();
        for (int row : table.getSelectedRows()) {
            if (model.isRemovable(table.convertRowIndexToModel(row))) return true;
        }
        return false;
    }

    public final JTable getTable() {
        return table;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTableHeight(int tableHeight) {
        this.tableHeight = tableHeight;
    }

    public final void setExtraButtonCount(int extraButtonCount) {
        this.extraButtonCount = extraButtonCount;
    }

    public final ColumnFilterTarget<T> getModel() {
        return model;
    }

    private JPanel createPanel() {
        // Built once and cached, so the renderer wrappers and listeners below are attached only on
        // the first call, and later calls return the same panel.
        if (panel == null) {
            DisableAwareRenderer.wrapDefaultRenderer(table, String.class);
            DisableAwareRenderer.wrapDefaultRenderer(table, Boolean.class);
            DisableAwareRenderer.wrapDefaultRenderer(table, Integer.class);
            DisableAwareRenderer.wrapHeaderRenderer(table);

            // Double-click editing is wired only if a row remover is already set at this point.
            if (rowRemover != null) {
                table.addMouseListener(new DoubleClickRowListener(this));
            }

            model.addTableModelListener(new RowSelectionListener(this));

            if (model instanceof ObjectTableModel) { // apply a checkbox edit in the first column to all selected rows
                JCheckBox checkBox = (JCheckBox) ((DefaultCellEditor) table.getDefaultEditor(Boolean.class)).getComponent();
                checkBox.addChangeListener(e -> {
                    Boolean newValue = ((JCheckBox)e.getSource()).isSelected();
                    // Only checkbox edits in column 0 are spread, and only when the edited row is
                    // itself selected; otherwise the edit stays on that row alone.
                    if (table.getEditingColumn() != 0) return;
                    int eRow = table.getEditingRow();
                    if (table.isRowSelected(eRow)) {
                        boolean updated = false;
                        for (int row : table.getSelectedRows()) {
                            // Example: with rows 1, 2 and 3 selected and row 2 ticked on, rows 1
                            // and 3 are set to true unless they already hold it, and the table
                            // repaints only if one of them changed.
                            if (row != eRow && !newValue.equals(table.getValueAt(row, 0))) {
                                table.setValueAt(newValue, row, 0);
                                updated = true;
                            }
                        }
                        if (updated) table.repaint();
                    }
                });
            }

            // A null or empty title leaves out both the text area and its layout row.
            boolean hasTitle = this.title != null && this.title.length() > 0;
            // With a title and the default height the row spec is []r[150lp,fill]3lp[], giving
            // title, table and button panel rows.
            panel = new JPanel(new MigLayout(
                    "wrap,fill,ins 0",
                    "[fill,grow]",
                    (hasTitle ? "[]r" : "") + "[" + tableHeight + "lp,fill]3lp[]"));
            if (hasTitle) {
                titleArea = FormUtils.createTextArea(title, 500);
                titleArea.setEnabled(table.isEnabled());
                panel.add(titleArea);
            }

            JScrollPane sp;
            // The scroll pane's width is fixed to the table's preferred width in pixels as
            // measured at build time.
            panel.add(sp = new JScrollPane(table), "push,width " + table.getPreferredSize().width + "px");
            buttonPanel = createButtonPanel();
            panel.add(buttonPanel);

        }
        return panel;
    }

    public final void addTo(Container container) {
        addTo(container, null);
    }

    public final void addTo(Container container, String extraConstraints) {
        // Extra constraints are appended after a comma, so span 2 gives grow,push,span 2.
        container.add(createPanel(), "grow,push" + (extraConstraints != null ? "," + extraConstraints : ""));
    }

    public final void setRowRemover(ItemSink<T> remover) {
        this.rowRemover = remover;
    }
}
