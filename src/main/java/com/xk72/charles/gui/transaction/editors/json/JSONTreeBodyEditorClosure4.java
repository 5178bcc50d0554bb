/*
 * Action that starts editing the value column (2) of the selected row in the tree table.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.gui.lib.treetable.JTreeTable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JSONTreeBodyEditorClosure4 extends AbstractAction {
    final JTreeTable treeTable;
    final JSONTreeBodyEditor editor;

    JSONTreeBodyEditorClosure4(final JSONTreeBodyEditor editor, final JTreeTable treeTable) {
        super();
        this.editor = editor;
        this.treeTable = treeTable;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final int selectedRow = this.treeTable.getSelectedRow();
        // getSelectedRow returns -1 with no selection, and then nothing is edited.
        if (selectedRow >= 0) {
            this.treeTable.editCellAt(selectedRow, 2);
        }
    }
}
