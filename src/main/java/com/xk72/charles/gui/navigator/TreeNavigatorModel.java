/*
 * Tree-backed navigator source; a null path from getPath makes TreeNavigator defer the selection.
 */
package com.xk72.charles.gui.navigator;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public interface TreeNavigatorModel<T> extends NavigatorSource<T> {

	TreePath getPath(T object);

	TreeModel getTreeModel();
}
