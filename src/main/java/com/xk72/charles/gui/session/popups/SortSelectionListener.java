/*
 * Sets the sort order of one node in the session structure tree from a menu item. When the item is
 * selected, the tree gets the comparator's Comparator for that node. Otherwise null is set for
 * that node instead.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.session.trees.SessionStructureTree;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeComparator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SortSelectionListener implements ItemListener {
	
	private SessionStructureTree tree;
	private ModelNode node;
	private ModelNodeComparator comparator;
	
	SortSelectionListener(SessionStructureTree tree, ModelNode node, ModelNodeComparator comparator) {
		this.tree = tree;
		this.node = node;
		this.comparator = comparator;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED)
			tree.setComparator(node, comparator.getComparator());
		else
			tree.setComparator(node, null);
	}

}
