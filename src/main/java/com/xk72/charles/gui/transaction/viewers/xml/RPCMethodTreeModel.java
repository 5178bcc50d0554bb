/*
 * Adapts an RPCMethodList to the XML tree-table model. The list sits under a "Methods" property
 * node, and each RpcMethod is a row whose children are its parameters and its result or fault. DOM
 * content below these comes from the superclass. Attributes named type or arrayType are hidden
 * from an element's children and shown as its type name instead.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.lib.PropertyNode;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.gui.transaction.viewers.rpc.RpcMethod;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class RPCMethodTreeModel extends XMLTreeTableModel {

	RPCMethodTreeModel(RPCMethodList methodList) {
		super(new PropertyNode("Methods", methodList));
	}

	@Override
	protected final String getTypeName(Object value) {
		if (value instanceof RpcMethod) {
			return "Method";
		}
		if (value instanceof Element) {
			// return the value of any xmlrpc type="" or soapenc:arrayType=""
			// attribute
			String typeName = null;
			Node node = (Node) value;
			if (node.getAttributes() != null) {
				// Scanning from the last attribute back means that when both type and arrayType
				// exist, the later one in the map is reported.
				for (int i = node.getAttributes().getLength() - 1; i >= 0; i--) {
					Attr attribute = (Attr) node.getAttributes().item(i);
					String localName = attribute.getLocalName();
					if (localName.equals("type") || localName.equals("arrayType")) {
						typeName = attribute.getNodeValue();
						break;
					}
				}
			}
			if (typeName != null)
				return typeName;
		}
		return super.getTypeName(value);
	}

	@Override
	protected final NamedNodeMap filterAttributes(NamedNodeMap attributes) {
		ListNamedNodeMap result = new ListNamedNodeMap(attributes);
		for (int i = 0; i < result.getLength(); i++) {
			Attr attr = (Attr) result.item(i);
			String localName = attr.getLocalName();
			// remove the xmlrpc type="" or soapenc:arrayType="" attributes
			if (localName.equals("type") || localName.equals("arrayType")) {
				// Stepping i back re-examines the attribute that slid into the removed slot, so
				// adjacent matches are not skipped.
				result.removeItem(i--);
			}
		}
		return result;
	}

	@Override
	protected final Object formatValue(Object value) {
		if (value instanceof RpcMethod) {
			return "";
		}
		return super.formatValue(value);
	}

	@Override
	protected final Object getColumnValue(Object object, int column) {
		if (object instanceof RPCMethodList) {
			// Child n of the list is the method at position n.
			return ((RPCMethodList) object).get(column);
		}
		if (object instanceof RpcMethod) {
			RpcMethod method = (RpcMethod)object;
			// Column 0 is always the parameters. Column 1 is the response, unwrapped when its only
			// child is a Result element. A later column, or column 1 with no response, shows the
			// fault if present, otherwise an empty Result.
			if (column == 0) {
				return new PropertyNode("Parameters", method.getRequest());
			} else if (column == 1 && method.getResponse() != null) {
				Node response = (Node) method.getResponse();
				if (response.getChildNodes().getLength() == 1 && "Result".equals(response.getFirstChild().getLocalName())) {
					return new PropertyNode("Result", response.getFirstChild());
				}
				return new PropertyNode("Result", response);
			} else if (column > 0 && method.getExtra() != null) {
				return new PropertyNode("Fault", method.getExtra());
			} else {				
				return new PropertyNode("Result", null);
			}
		}
		return super.getColumnValue(object, column);
	}

	@Override
	protected final int countChildren(Object node) {
		if (node instanceof RPCMethodList) {
			return ((RPCMethodList) node).size();
		}
		if (node instanceof RpcMethod) {
			RpcMethod method = (RpcMethod) node;
			// Only a method with both response and fault has three children (parameters, response,
			// fault). Otherwise column 1 shows whichever of response, fault or empty Result
			// applies.
			if (method.getResponse() != null && method.getExtra() != null) {
				return 3;
			} else if (method.getResponse() == null && method.getExtra() == null) {
				return 2;
			} else {
				return 2;
			}
		}
		return super.countChildren(node);
	}
}
