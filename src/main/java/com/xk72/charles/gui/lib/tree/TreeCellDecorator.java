/*
 * Lets a tree value style the CharlesTreeCellRenderer that draws it.
 */
package com.xk72.charles.gui.lib.tree;

import javax.swing.JComponent;

public interface TreeCellDecorator {

    void decorate(CharlesTreeCellRenderer cellRenderer, JComponent tree);

}
