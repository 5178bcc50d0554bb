/*
 * Pairs a container node with the child index where dropped or pasted nodes are inserted.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.gui.transaction.viewers.json.JsonNode;

final class InsertPosition {
	private final JsonNode node;
	private final int index;

	InsertPosition(final JsonNode node, final int index) {
		this.node = node;
		this.index = index;
	}

	public final JsonNode getNode() {
		return this.node;
	}

	public final int getIndex() {
		return this.index;
	}
}
