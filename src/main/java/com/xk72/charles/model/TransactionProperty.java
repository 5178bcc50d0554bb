package com.xk72.charles.model;

/**
 * A named value that a part of the proxy queues on an event, for TransactionUpdater to put on the
 * transaction's properties.
 */
public final class TransactionProperty {
	private final String name;
	private final Object value;

	public TransactionProperty(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
