/*
 * Lets a tree model supply cell text in place of JTree's default.
 */
package com.xk72.charles.gui.lib.tree;

public interface TreeTextConverter {

    String convertValue(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus);

}
