/*
 * Sorts model nodes by earliest start time, oldest first. Nodes with no start time sort ahead of
 * all dated ones.
 */
package com.xk72.charles.model;

import java.util.Comparator;
import java.util.Date;

public final class EarliestStartTimeComparator implements Comparator {
	@Override
	public final int compare(Object o1, Object o2) {
		ModelNode mn1 = (ModelNode) o1;
		ModelNode mn2 = (ModelNode) o2;
		Date date1 = mn1.getEarliestStartTime();
		Date date2 = mn2.getEarliestStartTime();
		// This identity test also covers the case where both times are null, so two undated nodes
		// compare as equal.
		if (date1 == date2) {
			return 0;
		}
		else if (date1 == null) {
			return -1;
		}
		else if (date2 == null) {
			return 1;
		}
		else {
			return date1.compareTo(date2);
		}
	}
}
