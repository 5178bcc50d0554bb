/*
 * Column tree table model whose property nodes accept edits in column 1, while other cells keep
 * the base model's editability. Edits are handed to the node's writeValue. For nodes other than
 * PropertyTreeTableNode, setValueAt does nothing, even where the base model reports the cell as
 * editable.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.treetable.ColumnTreeTableModel;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyTreeTableNode;

final class PropertyTreeTableModel extends ColumnTreeTableModel {
    PropertyTreeTableModel(Object rootObject) {
        super(rootObject);
    }

    @Override
    public final boolean isCellEditable(Object node, int column) {
        return ((node instanceof PropertyTreeTableNode) && column == 1) || super.isCellEditable(node, column);
    }

    @Override
    public final void setValueAt(Object value, Object node, int column) {
        if (node instanceof PropertyTreeTableNode) {
            try {
                ((PropertyTreeTableNode) node).writeValue(value);
            } catch (EditorException e) {
                // a rejected value leaves the node unchanged
            }
        }
    }
}
