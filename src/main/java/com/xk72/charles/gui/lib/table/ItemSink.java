/*
 * Accepts items, or rows by index, each paired with a ColumnFilterTarget.
 */
package com.xk72.charles.gui.lib.table;

public interface ItemSink<T> {

	public void putAt(int row, ColumnFilterTarget<T> target);

	public void put(T item, ColumnFilterTarget<T> target);

}
