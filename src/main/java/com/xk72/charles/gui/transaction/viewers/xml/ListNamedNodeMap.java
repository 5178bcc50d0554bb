/*
 * Keeps nodes in an ArrayList, either copied from another NamedNodeMap in index order or left
 * empty. It supports reading and removing by index, while every name-based lookup or change throws
 * UnsupportedOperationException.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Wraps a List of Nodes with a NamedNodeMap interface.
 */
public final class ListNamedNodeMap implements NamedNodeMap {

	private final List<Node> nodes = new ArrayList<Node>();

	public ListNamedNodeMap() {
	}

	/**
	 * Copies the same Node objects into its own list, so later removals here leave the source map
	 * unchanged.
	 */
	public ListNamedNodeMap(NamedNodeMap source) {
		int length = source.getLength();
		for (int i = 0; i < length; i++) {
			Node node = source.item(i);
			nodes.add(node);
		}
	}

	@Override
	public final int getLength() {
		return nodes.size();
	}

	@Override
	public final Node getNamedItem(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Node getNamedItemNS(String namespaceURI, String localName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Node item(int index) {
		// An index out of range throws IndexOutOfBoundsException from the list instead of
		// returning null.
		return nodes.get(index);
	}

	/**
	 * Not part of NamedNodeMap; later items shift down one index, so item(i) refers to a different
	 * node after a removal.
	 */
	public final Node removeItem(int index) {
		return nodes.remove(index);
	}

	@Override
	public final Node removeNamedItem(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Node removeNamedItemNS(String namespaceURI, String localName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Node setNamedItem(Node arg) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Node setNamedItemNS(Node arg) {
		throw new UnsupportedOperationException();
	}

}
