/*
 * Action that deletes every node selected in the tree table. It calls remove on each selected node
 * in turn and does nothing when the selection is empty.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.json.JsonNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class JSONTreeBodyEditorClosure3 extends AbstractAction {
    final JTreeTable treeTable;
    final JSONTreeBodyEditor editor;

    JSONTreeBodyEditorClosure3(final JSONTreeBodyEditor editor, final JTreeTable treeTable) {
        super();
        this.editor = editor;
        this.treeTable = treeTable;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final TreePath[] selectionPaths = this.treeTable.getTree().getSelectionPaths();
        // getSelectionPaths returns null, not an empty array, when nothing is selected.
        if (selectionPaths != null) {
        TreePath[] array;
        for (int length = (array = selectionPaths).length, i = 0; i < length; ++i) {
            final TreePath treePath = array[i];
            // Each path's last component is the node that row shows.
            final JsonNode node = (JsonNode)treePath.getLastPathComponent();
            node.remove();
        }
        }
    }
}
