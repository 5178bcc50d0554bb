/*
 * Keeps a tree of search hits grouped under the session nodes that contain them, and labels each
 * non-hit node with its match count. getChildren returns no children, so nodes appear only when
 * addHits inserts each hit's chain of ancestors through expandPath and then refreshes that branch.
 * removeNode undoes this and prunes ancestors left empty. Both methods change matchCount by the
 * number of hits they add or remove.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.session.trees.SessionTreeModel;
import com.xk72.charles.lib.UnitAwareFormatter;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;

import java.util.Collections;
import java.util.Comparator;

public class SearchResultTree extends SessionTreeModel {

	private static final Comparator<com.xk72.charles.model.ModelNode> comparator = new com.xk72.charles.gui.find.HitComparator();

	private long matchCount = 0;

	public SearchResultTree(Session session) {
		super(session);
	}

	public final long getMatchCount() {
		return matchCount;
	}

	@Override
	public final void removeNode(com.xk72.charles.model.ModelNode parent, com.xk72.charles.model.ModelNode startChild) {
		// Removes the node, then climbs while the parent has no children left, removing that
		// parent too. It stops at a parent that still has children, or whose own parent is null,
		// so such top-level nodes are never pruned.
		com.xk72.charles.model.ModelNode child = startChild;

		while (true) {
			// A leaf is one hit. An inner node carries all the hits below it, so they are counted
			// before it is removed.
			if (isLeaf(child))
				matchCount--;
			else
				matchCount -= countMatches(child);
			super.removeNode(parent, child);

			if (!childList(parent, true).isEmpty())
				break;
			if (parent.getParent() == null)
				break;
			child = parent;
			parent = parent.getParent();
		}
	}

	@Override
	protected final java.util.List<com.xk72.charles.model.ModelNode> getChildren(com.xk72.charles.model.ModelNode parent) {
		return Collections.emptyList();
	}

	@Override
	public boolean isLeaf(Object node) {
		return node instanceof ModelNodeHit;
	}

	@Override
	public final String getLabel(Object object, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		final String label = super.getLabel(object, selected, expanded, leaf, row, hasFocus);
		if (isLeaf(object))
			return label;
		int matches = countMatches(object);
		if (matches == 1) {
			return label + " (1 match)";
		} else {
			return label + " (" + UnitAwareFormatter.current().formatNumber(matches) + " matches)";
		}
	}

	/**
	 * A Path node sums its children recursively. Any other inner node counts its direct children,
	 * which are hits. For example, a Path over two nodes holding 2 and 3 hits reports 5.
	 */
	private int countMatches(Object node) {
		if (node instanceof Path) {
			int total = 0;
			for (Object child : childList((com.xk72.charles.model.ModelNode) node, true)) {
				total += countMatches(child);
			}
			return total;
		} else {
			return childList((ModelNode) node, true).size();
		}
	}

	/**
	 * Consecutive hits with the same parent share one expandPath call and one refresh. When the
	 * parent changes, the previous parent's branch is refreshed, and the last parent is refreshed
	 * after the loop.
	 */
	public final void addHits(java.util.List<ModelNodeHit> hits) {
		matchCount += hits.size();

		com.xk72.charles.model.ModelNode lastChild = null;
		for (ModelNodeHit child : hits) {
			com.xk72.charles.model.ModelNode parentNode = child.getParent();
			if (lastChild != parentNode) {
				expandPath(parentNode);
				childList(parentNode, true).add(child);
				refreshAncestors(lastChild);
				lastChild = parentNode;
			} else {
				childList(parentNode, true).add(child);
			}
		}
		refreshAncestors(lastChild);
	}

	/**
	 * Fires nodeChanged for the node, then updateNode for it and for each ancestor up to but not
	 * including root, so the counts in their labels redraw. The node must descend from root.
	 */
	private void refreshAncestors(com.xk72.charles.model.ModelNode node) {
		if (node != null) {
			nodeChanged(node);
			while (node != root) {
				updateNode(node);
				node = node.getParent();
			}
		}
	}

	/**
	 * Recurses upward first, so each missing ancestor is inserted under its own parent before this
	 * node is inserted.
	 */
	private void expandPath(com.xk72.charles.model.ModelNode node) {
		com.xk72.charles.model.ModelNode parent = node.getParent();
		if (!isInTree(parent)) {
			expandPath(parent);
			if (node instanceof ModelNodeHit) {
				insertSorted(node, comparator);
			}
		}

		childList(parent, true);
		insertChild(parent, node);
	}

	/**
	 * Checks only whether the node's parent's child list holds it, not the whole chain above.
	 */
	private boolean isInTree(com.xk72.charles.model.ModelNode node) {
		if (node == root)
			return true;
		com.xk72.charles.model.ModelNode grandParent = node.getParent();
		java.util.List<com.xk72.charles.model.ModelNode> childList;
		if ((childList = childList(grandParent, true)) == null)
			return false;
		if (!childList.contains(node))
			return false;
		return true;
	}

}
