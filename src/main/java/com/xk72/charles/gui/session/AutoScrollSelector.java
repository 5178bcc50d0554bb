/*
 * Node selector that moves the session frame's selection to a reported node only when the frame's
 * nav tabs exist, auto-scroll is on, the node is not an editable transaction and the active
 * navigator is highlightable.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.gui.session.nodelist.NodeSelector;

final class AutoScrollSelector implements NodeSelector {
	private AbstractSessionFrame frame;

	AutoScrollSelector(AbstractSessionFrame frame) {
		this.frame = frame;
	}

	public final boolean select(ModelNode node) {
		if(this.frame.navTabs != null) {
			boolean autoScroll = this.frame.autoScrollSequence && !(node instanceof EditableTransaction) && this.frame.activeNavigator().isHighlightable();
			if(autoScroll) {
				return this.frame.select(node);
			}
		}

		// Returns false whenever these conditions kept the frame from being asked to select.
		return false;
	}

	public final void select(ModelNodeHit hit) {
	}
}
