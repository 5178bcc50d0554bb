/*
 * Table helper whose button panel adds up and down buttons, plus drag-and-drop reordering, to the
 * add and remove controls. createConfiguredPanel installs the row transfer handler and builds the
 * base panel through buildButtonPanel. It then appends the two arrow buttons wired to the shift
 * actions and keeps them in step with the selection and the table's enabled property.
 * createFilterField builds the same panel with no row editor and no extra buttons.
 */
package com.xk72.charles.gui.helper;

import com.xk72.charles.gui.lib.table.ColumnFilterTarget;
import com.xk72.charles.gui.lib.table.ItemSink;
import com.xk72.charles.gui.utils.IconLoader;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public final class AddRemoveUpDownTableHelper<T> extends TableHelper<T> {
    public AddRemoveUpDownTableHelper(final ColumnFilterTarget<T> columnFilterTarget) {
        super(columnFilterTarget);
    }

    @Override
    protected final JPanel createButtonPanel() {
        // Uses this helper's table, row editor and extra button count.
        return createConfiguredPanel(this.table, this.rowRemover, this.extraButtonCount);
    }

    public static JPanel createFilterField(final JTable table) {
        return createConfiguredPanel(table, null, 0);
    }

    private static <T> JPanel createConfiguredPanel(final JTable table, final ItemSink<T> itemSink, final int n) {
        hasRemovableSelection(table);
        final JPanel buildButtonPanel = buildButtonPanel(new JPanel(new MigLayout("fill,ins 0", "[]3lp[]push[]push[]3lp[]")), table, itemSink, n);
        final JButton button = new JButton(IconLoader.load("up", "ui"));
        button.putClientProperty("JButton.buttonType", "gradient");
        final JButton button2 = new JButton(IconLoader.load("down", "ui"));
        button2.putClientProperty("JButton.buttonType", "gradient");
        // Both buttons start disabled; the selection and enabled listeners below update them as
        // the table changes.
        button.setEnabled(false);
        button2.setEnabled(false);
        buildButtonPanel.add(button, "wmin 27lp");
        buildButtonPanel.add(button2, "wmin 27lp");
        button.addActionListener(new AddRemoveUpDownTableHelper$1(table));
        button2.addActionListener(new AddRemoveUpDownTableHelper$2(table));
        table.getSelectionModel().addListSelectionListener(new SelectionButtonUpdater(table, button, button2));
        table.addPropertyChangeListener("enabled", new EnabledButtonUpdater(table, button, button2));
        return buildButtonPanel;
    }

    /**
     * Turns on row dragging, with drops inserted between rows and handled by the row transfer
     * handler.
     */
    private static void hasRemovableSelection(final JTable table) {
        table.setDragEnabled(true);
        table.setDropMode(DropMode.INSERT_ROWS);
        table.setTransferHandler(new AddRemoveUpDownTableHelper$TableRowTransferHandler(table));
    }

    /**
     * Disables up when row 0 is selected and down when the last row is. For example, rows {0,3} in
     * a four-row table disable both buttons, and an empty selection disables both.
     */
    private static void updateButtonStates(final JTable table, final JButton button, final JButton button2) {
        final int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) {
            button.setEnabled(false);
            button2.setEnabled(false);
        }
        else {
            boolean firstSelected = false;
            boolean lastSelected = false;
            final int[] rows = selectedRows;
            for (int length = rows.length, i = 0; i < length; ++i) {
                final int n = rows[i];
                if (n == 0) {
                    firstSelected = true;
                }
                else if (n == table.getRowCount() - 1) {
                    lastSelected = true;
                }
            }
            button.setEnabled(!firstSelected);
            button2.setEnabled(!lastSelected);
        }
    }
}
