/*
 * Presents a DOM tree as a property tree table. A node's children are its attributes, after
 * filterAttributes, followed by its child nodes, indexed as one sequence. getTypeName names the
 * node kind, and formatValue gives the shown value. An element whose only child is text shows that
 * text directly. Subclasses narrow the attributes by overriding filterAttributes, which
 * getColumnValue and countChildren both call so their counts agree.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.lib.PropertyTreeTableModel;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XMLTreeTableModel extends PropertyTreeTableModel {

	public XMLTreeTableModel(Object root) {
		super(root);
	}

	@Override
	protected String getTypeName(Object value) {
		if (value instanceof org.w3c.dom.Document) {
			return "Document";
		} else if (value instanceof org.w3c.dom.Element) {
			return "Element";
		} else if (value instanceof org.w3c.dom.Attr) {
			return "Attribute";
		} else if (value instanceof org.w3c.dom.CDATASection) {
			return "CDATA";
		} else if (value instanceof org.w3c.dom.Text) {
			return "Text";
		} else if (value instanceof org.w3c.dom.DocumentType) {
			return "Document Type";
		} else if (value instanceof org.w3c.dom.Comment) {
			return "Comment";
		} else if (value instanceof org.w3c.dom.stylesheets.StyleSheet) {
			return "Stylesheet";
		} else if (value instanceof org.w3c.dom.ProcessingInstruction) {
			return "Processing Instruction";
		}
		return super.getTypeName(value);
	}

	@Override
	protected Object formatValue(Object object) {
		if (object instanceof org.w3c.dom.Document) {
			return null;
		}
		if (object instanceof org.w3c.dom.Element) {
			org.w3c.dom.Element node = (org.w3c.dom.Element) object;
			// <a>5</a> shows 5, while <a><b/></a> or mixed content shows an empty value.
			if (node.getChildNodes().getLength() != 1 || !(node.getFirstChild() instanceof org.w3c.dom.Text)) {
				return "";
			}
			return ((org.w3c.dom.Text) node.getFirstChild()).getData();
		}
		if (object instanceof org.w3c.dom.Attr) {
			return ((org.w3c.dom.Attr) object).getValue();
		}
		if (object instanceof org.w3c.dom.Text) {
			return ((org.w3c.dom.Text) object).getData();
		}
		if (object instanceof org.w3c.dom.DocumentType) {
			String publicId = ((org.w3c.dom.DocumentType) object).getPublicId();
			String systemId = ((org.w3c.dom.DocumentType) object).getSystemId();
			// With no public id and system id x.dtd, this gives " SYSTEM "x.dtd"", trimmed to
			// SYSTEM "x.dtd".
			return ((publicId != null ? "PUBLIC \"" + publicId + "\"" : "") + " " + (systemId != null ? "SYSTEM \"" + systemId + "\"" : "")).trim();
		}
		if (object instanceof org.w3c.dom.Comment) {
			return ((org.w3c.dom.Comment) object).getData();
		}
		if (object instanceof org.w3c.dom.stylesheets.StyleSheet) {
			return "href=\"" + ((org.w3c.dom.stylesheets.StyleSheet) object).getHref() + "\" type=\"" + ((org.w3c.dom.stylesheets.StyleSheet) object).getType() + "\"";
		}
		if (object instanceof org.w3c.dom.ProcessingInstruction) {
			return ((org.w3c.dom.ProcessingInstruction) object).getData();
		}
		return super.formatValue(object);
	}

	/**
	 * Returns the map unchanged here. Overrides may return a reduced map, and both callers must
	 * see the same result for a given node.
	 */
	protected NamedNodeMap filterAttributes(NamedNodeMap attributes) {
		return attributes;
	}
	
	@Override
	protected Object getColumnValue(Object object, int column) {
		if (object instanceof org.w3c.dom.Node) {
			org.w3c.dom.Node node = (org.w3c.dom.Node) object;
			if (node.hasAttributes()) {
				// Columns below the attribute count pick attributes. For example, with 2
				// attributes, column 2 becomes child node 0.
				NamedNodeMap attributes = filterAttributes(node.getAttributes());
				int attributeCount = attributes.getLength();
				if (column < attributeCount)
					return attributes.item(column);
				column -= attributeCount;
			}
			NodeList children = node.getChildNodes();
			return children.item(column);
		}
		return null;
	}

	@Override
	protected int countChildren(Object object) {
		if (object instanceof Attr) {
			return 0;
		}
		if (object instanceof Node) {
			Node node = (Node) object;
			int attributeCount = node.hasAttributes() ? filterAttributes(node.getAttributes()).getLength() : 0;
			int textCount = node.getChildNodes().getLength();
			// A node without attributes whose only child is text counts as a leaf, since
			// formatValue already shows that text. With attributes, the text child stays, so <a
			// x="1">5</a> has 2 children.
			if (attributeCount == 0 && textCount == 1 && node.getFirstChild() instanceof Text) {
				textCount = 0;
			}
			return attributeCount + textCount;
		}
		if (object instanceof NamedNodeMap) {
			return ((NamedNodeMap) object).getLength();
		}
		return 0;
	}
}
