/*
 * Adapts a settings form panel into a table ItemSink: each edit request builds a fresh panel from
 * the supplier, fills it with the value, and shows it in a modal SubSettingsDialog. The edit
 * target is held in editListener, which a change listener on the dialog reads once the dialog
 * saves. Table-driven edits wrap the row index and table in a TableRowEditListener, while edit
 * accepts a caller-supplied listener.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.table.ColumnFilterTarget;
import com.xk72.charles.gui.lib.table.ItemSink;
import com.xk72.charles.gui.settings.SettingsDialog.SubSettingsDialog;

import java.awt.Component;
import java.util.function.Supplier;

public final class SettingsFormPanelTableRowEditor<T> implements ItemSink<T> {

    private Supplier<? extends AbstractSettingsFormPanel<T>> panelSupplier;

    /**
     * Overwritten by every edit before the dialog is shown; volatile so a write made on one thread
     * is seen by any other thread reading it.
     */
    volatile EditListener<T> editListener;

    public static <T> SettingsFormPanelTableRowEditor<T> create(Supplier<? extends AbstractSettingsFormPanel<T>> panelSupplier) {
        return new SettingsFormPanelTableRowEditor<>(panelSupplier);
    }

    private SettingsFormPanelTableRowEditor(Supplier<? extends AbstractSettingsFormPanel<T>> panelSupplier) {
        this.panelSupplier = panelSupplier;
    }

    @Override
    public final void putAt(int row, ColumnFilterTarget<T> columnFilterTarget) {
        // Looks up the row's current value from the table and passes the row index along.
        editRow(columnFilterTarget.getRowAt(row), row, columnFilterTarget);
    }

    @Override
    public final void put(T value, ColumnFilterTarget<T> columnFilterTarget) {
        // Values not taken from an existing row are passed with row -1.
        editRow(value, -1, columnFilterTarget);
    }

    private void editRow(T value, int row, ColumnFilterTarget<T> table) {
        AbstractSettingsFormPanel<T> panel = panelSupplier.get();
        panel.setValue(value);
        editListener = new TableRowEditListener(row, table);
        showEditor(panel);
    }

    public final void edit(T value, EditListener<T> editListener) {
        AbstractSettingsFormPanel<T> panel = panelSupplier.get();
        panel.setValue(value);
        this.editListener = editListener;
        showEditor(panel);
    }

    private SubSettingsDialog createDialog(AbstractSettingsFormPanel<T> panel) {
        Component settingsFormPanelParent;
        SubSettingsDialog dialog;
        // Prefers the panel's own parent component for locating the owner window, falling back to
        // the main frame.
        if ((settingsFormPanelParent = panel.getSettingsFormPanelParent()) != null) {
            dialog = SubSettingsDialog.create(settingsFormPanelParent, panel.getTitle(), panel);
        } else {
            dialog = new SubSettingsDialog(CharlesFrame.getInstance(), panel.getTitle(), panel);
        }
        dialog.addChangeListener(new RowEditorChangeListener(this, panel));
        return dialog;
    }

    private void showEditor(AbstractSettingsFormPanel<T> panel) {
        // The sub-dialog is modal, so this blocks until the editor is closed.
        createDialog(panel).showDialog();
    }

}
