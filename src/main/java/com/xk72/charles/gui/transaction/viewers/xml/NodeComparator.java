/*
 * Orders DiffNode instances: a null DiffNode sorts first, then shallower depth sorts first. At
 * equal depth, two DOM node values compare by node type, then name, then value. Other values
 * compare only for equality. Column values then compare from index 1 on. Unequal non-node values
 * or column values give -1 whichever side they are on.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.diff.DiffNode;

import java.util.Comparator;

import org.w3c.dom.Node;

final class NodeComparator implements Comparator {
	
	@Override
	public final int compare(Object o1, Object o2) {
		DiffNode left = (DiffNode) o1;
		DiffNode right = (DiffNode) o2;

		// Identical references, including two nulls, are equal.
		if (left == right)
			return 0;
		if (left == null)
			return -1;
		if (right == null)
			return 1;

		if (left.getDepth() < right.getDepth())
			return -1;
		if (left.getDepth() > right.getDepth())
			return 1;

		Object leftValue = left.getValue();
		Object rightValue = right.getValue();
		if (leftValue != rightValue) {
			if (leftValue instanceof Node && rightValue instanceof Node) {
				Node leftNode = (Node) leftValue;
				Node rightNode = (Node) rightValue;

				short lt = leftNode.getNodeType();
				short rt = rightNode.getNodeType();
				if (lt < rt)
					return -1;
				if (lt > rt)
					return 1;

				String ln = leftNode.getNodeName();
				String rn = rightNode.getNodeName();
				// This is a reference test, so equal names held in different string objects reach
				// compareTo, which returns 0 and falls through.
				if (ln != rn) {
					if (ln == null)
						return -1;
					if (rn == null)
						return 1;
					int result = ln.compareTo(rn);
					if (result != 0)
						return result;
				}

				String lv = leftNode.getNodeValue();
				String rv = rightNode.getNodeValue();
				if (lv != rv) {
					if (lv == null)
						return -1;
					if (rv == null)
						return 1;
					int result = lv.compareTo(rv);
					if (result != 0)
						return result;
				}
			} else {
				// Differing non-node values give -1 regardless of argument order.
				if (!leftValue.equals(rightValue))
					return -1;
			}
		}

		Object[] leftColumnValues = left.getColumnValues();
		Object[] rightColumnValues = right.getColumnValues();
		if (leftColumnValues != rightColumnValues) {
			// Index 0 never affects the result. The loop reads the right array up to the left
			// array's length.
			for (int i = 1; i < leftColumnValues.length; i++) {
				if (leftColumnValues[i] != rightColumnValues[i]) {
					if (leftColumnValues[i] == null)
						return -1;
					if (rightColumnValues[i] == null)
						return 1;
					if (!leftColumnValues[i].equals(rightColumnValues[i]))
						return -1;
				}
			}
		}
		
		return 0;
	}
}
