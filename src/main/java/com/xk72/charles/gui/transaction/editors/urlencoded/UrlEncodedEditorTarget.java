/*
 * Holds the pieces of one form editor: the table shown as the main component, the parser behind
 * it, and the add/remove control panel set as the detail component. The body editor reads the
 * table and the parser back through the getters when it commits edits.
 */
package com.xk72.charles.gui.transaction.editors.urlencoded;

import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Transaction;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

class UrlEncodedEditorTarget extends ComponentViewer {
    private final @NonNull JTable table;
    private final @NonNull UrlEncodedParser state;

    UrlEncodedEditorTarget(@NonNull Transaction transaction, int position, @NonNull JTable table, @NonNull UrlEncodedParser state, JPanel ctrlPanel) {
        super(transaction, position, table);
        this.table = table;
        this.state = state;
        setDetailComponent(ctrlPanel);
    }

    public final JTable getTable() {
        return table;
    }

    public final UrlEncodedParser getState() {
        return state;
    }
}
