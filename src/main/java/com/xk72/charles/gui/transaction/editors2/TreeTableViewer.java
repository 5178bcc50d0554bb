/*
 * Presents a JTreeTable as the viewer for one transaction position, with no hit selection. Its
 * dirty state comes from the table's model: only an EditableTreeModel can report changes, and any
 * other model counts as unchanged.
 */
package com.xk72.charles.gui.transaction.editors2;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.EditableTreeModel;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.model.Transaction;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;

public class TreeTableViewer extends BaseViewer {
    private final @NonNull JTreeTable treeTable;

    public TreeTableViewer(@NonNull Transaction t, int index, @NonNull JTreeTable treeTable) {
        super(t, index);
        this.treeTable = treeTable;
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return treeTable;
    }

    @Override
    public final void selectHit(@NonNull ModelNodeHit nodeHit) {
    }

    /**
     * The model is read on each call, so replacing the tree table's model changes the answer.
     */
    public final boolean isDirty2() {
        if (this.treeTable.getModel() instanceof EditableTreeModel) {
            return ((EditableTreeModel) this.treeTable.getModel()).isDirty();
        } else {
            return false;
        }
    }

    public final JTreeTable getTreeTable() {
        return treeTable;
    }
}
