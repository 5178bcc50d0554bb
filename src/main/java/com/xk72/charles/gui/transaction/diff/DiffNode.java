/*
 * Snapshots a tree-table model into a flat pre-order list. Each entry holds the model node, its
 * parent entry, its depth from the root and the column values read when it is built. The diff
 * model addresses these lists by position, and the comparator orders entries by depth, node and
 * columns.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;

import java.util.ArrayList;
import java.util.List;

public final class DiffNode {

    /**
     * Flatten a TreeTableModel into a pre-order list of DiffNodes.
     */
    public static List<DiffNode> flatten(final TreeTableModel model) {
        final List<DiffNode> nodeList = new ArrayList<>();
        final Object root = model.getRoot();
        // The root gets depth 0 and a null parent. collect adds each node before its children in
        // model order, so a root R with children A (which has child A1) and B gives R, A, A1, B.
        collect(new DiffNode(root, null, model), nodeList, model);
        return nodeList;
    }

    private static void collect(final DiffNode node, final List<DiffNode> list, final TreeTableModel model) {
        list.add(node);
        final int childCount = model.getChildCount(node.value);
        for (int i = 0; i < childCount; i++) {
            final Object child = model.getChild(node.value, i);
            collect(new DiffNode(child, node, model), list, model);
        }
    }

    final Object value;
    private final DiffNode parent;
    final int depth;
    /**
     * Filled once in the constructor, so later edits to the source model do not show up here.
     */
    final Object[] columnValues;

    private DiffNode(final Object value, final DiffNode parent, final TreeTableModel model) {
        this.value = value;
        this.parent = parent;
        // Depth is one more than the parent's depth; for the A1 node in the example above it is 2.
        this.depth = (parent != null) ? (parent.depth + 1) : 0;
        final int columnCount = model.getColumnCount();
        this.columnValues = new Object[columnCount];
        for (int c = 0; c < columnCount; c++) {
            columnValues[c] = model.getValueAt(value, c);
        }
    }

    @Override
    public final String toString() {
        final StringBuffer output = new StringBuffer();
        output.append(value);
        output.append(':');
        // Output is "value:" followed by the column values separated by commas, with no trailing
        // comma; a node with no columns prints just "value:".
        for (int i = 0, n = columnValues.length; i < n; i++) {
            output.append(columnValues[i]);
            if (i+1 < columnValues.length) {
                output.append(',');
            }
        }
        return output.toString();
    }

    /**
     * Returns the internal array itself.
     */
    public final Object[] getColumnValues() {
        return columnValues;
    }

    public final Object getValue() {
        return value;
    }

    public final DiffNode getParent() {
        return parent;
    }

    public final int getDepth() {
        return depth;
    }
}
