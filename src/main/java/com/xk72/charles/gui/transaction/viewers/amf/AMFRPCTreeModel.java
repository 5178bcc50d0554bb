/*
 * Tree model for a list of AMF RPC method calls, built on AMFTreeModel: the root is a NamedValue
 * labelled Methods that holds the method list. Each list entry becomes a method row whose value is
 * getDescription. Each method has two children, its parameters and its result. Any other node
 * falls through to the parent model's typing, formatting and child handling.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFCollection;
import com.xk72.amf.rpc.AMFMethod;
import com.xk72.amf.rpc.AMFRPC.AMFMethodList;
import com.xk72.charles.gui.transaction.viewers.lib.NamedValue;

final class AMFRPCTreeModel extends AMFTreeModel {
	AMFRPCTreeModel(AMFMethodList root) {
		super(new NamedValue("Methods", root));
	}

	@Override
	protected final String getTypeName(Object child) {
		if (child instanceof AMFMethod) {
			return "Method";
		}
		return super.getTypeName(child);
	}

	@Override
	protected final Object formatValue(Object child) {
		if (child instanceof AMFMethod) {
			return ((AMFMethod) child).getDescription();
		} else {
			return super.formatValue(child);
		}
	}

	@Override
	protected final Object createChild(Object node, int column) {
		if (node instanceof AMFMethodList) {
			return ((AMFMethodList) node).get(column);
		} else if (node instanceof AMFMethod) {
			// Indexes 0 and 1 match the count of 2 that countChildren reports for a method. A
			// collection result is labelled Results and a single value Result.
			switch (column) {
				case 0:
					return new NamedValue("Parameters", ((AMFMethod) node).getValue());
				case 1:
					Object extra = ((AMFMethod) node).getExtra();
					if (extra instanceof AMFCollection) {
						return new NamedValue("Results", extra, "", null);
					} else {
						return new NamedValue("Result", extra);
					}
			}
		}
		return super.createChild(node, column);
	}

	@Override
	protected final int countChildren(Object node) {
		if (node instanceof AMFMethodList) {
			return ((AMFMethodList) node).size();
		} else if (node instanceof AMFMethod) {
			return 2;
		} else {
			return super.countChildren(node);
		}
	}
}
