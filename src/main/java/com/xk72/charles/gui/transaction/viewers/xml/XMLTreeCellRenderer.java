/*
 * Renders DOM nodes in a tree. After the base renderer runs, any branch gets the element icon, and
 * each node kind gets its own label and, when it is a leaf, its own icon. Elements show either
 * their local name or their qualified name.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.tree.CharlesTreeCellRenderer;
import com.xk72.charles.gui.utils.IconLoader;

import java.awt.Component;

import javax.swing.JTree;

public final class XMLTreeCellRenderer extends CharlesTreeCellRenderer {

	/**
	 * False through the no-arg constructor, which shows qualified names such as soap:Body. True
	 * shows Body.
	 */
	private boolean showLocalName;
	
	public XMLTreeCellRenderer() {
	}
	
	public XMLTreeCellRenderer(boolean showLocalName) {
		this.showLocalName = showLocalName;
	}
	
	@Override
	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		// use element icon for non-leaf nodes
		if (!leaf) {
			setIcon(IconLoader.load("element", tree));
		}
		
		// Kind-specific icons are set only for leaves, so a branch keeps the element icon set
		// above.
		if (value instanceof org.w3c.dom.Attr) {
			setText(((org.w3c.dom.Attr) value).getName());
			if (leaf)
				setIcon(IconLoader.load("attribute", tree));
		} else if (value instanceof org.w3c.dom.Element) {
			if (showLocalName) {
				setText(((org.w3c.dom.Element) value).getLocalName());
			} else {
				setText(((org.w3c.dom.Element) value).getNodeName());
			}
		} else if (value instanceof org.w3c.dom.Text) {
			setText("");
			if (leaf)
				setIcon(IconLoader.load("text", tree));
		} else if (value instanceof org.w3c.dom.DocumentType) {
			setText("DOCTYPE");
		} else if (value instanceof org.w3c.dom.Comment) {
			setText("");
			if (leaf)
				setIcon(IconLoader.load("comment", tree));
		} else if (value instanceof org.w3c.dom.ProcessingInstruction) {
			setText("");
			if (leaf)
				setIcon(IconLoader.load("info", tree));
		} else if (value instanceof org.w3c.dom.stylesheets.StyleSheet) {
			setText("");
			if (leaf)
				setIcon(IconLoader.load("style", tree));
		}		
		
		// Returns the renderer itself, as Swing reuses one component for every cell.
		return this;
	}
}
