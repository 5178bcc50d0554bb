/*
 * Lists the sort orders offered for model nodes, pairing each display label with a ModelNode
 * comparator.
 */
package com.xk72.charles.model;

import java.util.Comparator;

public enum ModelNodeComparator {
	/**
	 * Name and Start Time use their comparators directly, while the other five wrap theirs in
	 * ReversedComparator.
	 */
	STRING("Name", NodeNameComparator.INSTANCE), START_TIME("Start Time", new EarliestStartTimeComparator()), END_TIME("End Time", new ReversedComparator(new LatestTimeComparator())), REQUEST_SIZE("Request Size", new ReversedComparator(new TotalRequestSizeComparator())), RESPONSE_SIZE("Response Size", new ReversedComparator(new TotalResponseSizeComparator())), SIZE("Size", new ReversedComparator(new TotalSizeComparator())), DURATION("Duration", new ReversedComparator(new DurationComparator()));

	private final String name;
	private final Comparator<ModelNode> comparator;

	private ModelNodeComparator(String name, Comparator<ModelNode> comparator) {
		this.name = name;
		this.comparator = comparator;
	}

	public final String getName() {
		return name;
	}

	public final Comparator<ModelNode> getComparator() {
		return comparator;
	}
}
