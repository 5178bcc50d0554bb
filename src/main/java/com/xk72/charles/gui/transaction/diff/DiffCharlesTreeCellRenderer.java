/*
 * Tree cell renderer for diff trees that keeps the standard rendering but removes the icon from
 * DiffHole nodes.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.tree.CharlesTreeCellRenderer;

import java.awt.Component;

import javax.swing.JTree;

public class DiffCharlesTreeCellRenderer extends CharlesTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
            int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // The base renderer runs first so text and colors are set before the icon is cleared.
        if (value instanceof DiffHole) {
            setIcon(null);
        }
        return this;
    }
}
