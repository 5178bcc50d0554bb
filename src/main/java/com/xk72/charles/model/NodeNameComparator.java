/*
 * Orders model nodes by name, ignoring case, through one shared instance.
 */
package com.xk72.charles.model;

import java.util.Comparator;

public final class NodeNameComparator implements Comparator {
	public static final NodeNameComparator INSTANCE = new NodeNameComparator();

	private NodeNameComparator() {

	}

	public final int compare(Object object1,
			Object object2) {
		ModelNode first = (ModelNode) object1;
		ModelNode second = (ModelNode) object2;

		String firstValue = first != null ? first.toString() : null;
		String secondValue = second != null ? second.toString() : null;

		// Hosts are compared by host name rather than by toString.
		if (first instanceof Host) {
			firstValue = ((Host) first).getHostName();
		}
		if (second instanceof Host) {
			secondValue = ((Host) second).getHostName();
		}

		// A null node or a null name sorts before any name, so null against "a" gives -1 and two
		// nulls give 0.
		if (firstValue == null && secondValue == null) {
			return 0;
		} else if (firstValue == null) {
			return -1;
		} else if (secondValue == null) {
			return 1;
		} else {
			return firstValue.compareToIgnoreCase(secondValue);
		}
	}
}
