/*
 * Carries a list of JSON nodes in two flavors: the node list itself for moves and copies inside
 * the editor, and JSON text for other string consumers.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.gui.transaction.viewers.json.JsonNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

final class JsonNodeTransferable implements Transferable {
	private final List<JsonNode> nodes;

	JsonNodeTransferable(final List<JsonNode> nodes) {
		this.nodes = nodes;
	}
	@Override
	public final boolean isDataFlavorSupported(final DataFlavor flavor) {
		if (JSONTransferHandler.jsonFlavor.equals(flavor)) {
			return true;
		}
		if (DataFlavor.stringFlavor.equals(flavor)) {
			return true;
		}
		return false;
	}

	@Override
	public final DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {JSONTransferHandler.jsonFlavor, DataFlavor.stringFlavor};
	}

	@Override
	public final Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
		if (JSONTransferHandler.jsonFlavor.equals(flavor)) {
			return nodes;
		}
		if (DataFlavor.stringFlavor.equals(flavor)) {
			// No nodes gives "", and one node gives its raw value. Two nodes with values 1 and "a"
			// give [1,"a"], because the trailing comma after the last value is overwritten with
			// ']'.
			if (nodes.isEmpty()) {
				return "";
			} else if (nodes.size() == 1) {
				return nodes.get(0).getValue();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append('[');
				for (JsonNode node : nodes) {
					sb.append(node.getValue());
					sb.append(',');
				}
				sb.setCharAt(sb.length() - 1, ']');
				return sb.toString();
			}
		}
		// Only the two listed flavors are served; any other is refused.
		throw new UnsupportedFlavorException(flavor);
	}
}
