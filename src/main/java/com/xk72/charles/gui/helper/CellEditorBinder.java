/*
 * Property change listener that attaches one shared CellEditorWatcher, built from this binder, to
 * each non-null cell editor carried by a change. The watcher can reach the button and table
 * through the binder. Null new values are skipped.
 */
package com.xk72.charles.gui.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

final class CellEditorBinder implements PropertyChangeListener
{
    private CellEditorListener editorListener;
    final JButton button;
    final JTable table;

    CellEditorBinder(final JButton button, final JTable table) {
        this.button = button;
        this.table = table;
        this.editorListener = new CellEditorWatcher(this);
    }

    public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
        final TableCellEditor tableCellEditor;
        if ((tableCellEditor = (TableCellEditor)propertyChangeEvent.getNewValue()) != null) {
            tableCellEditor.addCellEditorListener(this.editorListener);
        }
    }
}
