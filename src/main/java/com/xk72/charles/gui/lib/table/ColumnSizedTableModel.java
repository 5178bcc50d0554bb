package com.xk72.charles.gui.lib.table;

import javax.swing.table.TableModel;

/**
 * Lets a model guide column sizing; every method takes a model column index.
 */
public interface ColumnSizedTableModel extends TableModel {

	/**
	 * Returns true if column values should be measured to determine column
	 * width, false otherwise.
	 * @param columnIndex The column index.
	 * @return True if measuring is required, false otherwise.
	 */
	public default boolean measureColumnValues(final int columnIndex) {
		return false;
	}

	/**
	 * Returns the reference value used to determine a column's width.
	 *
	 * @param columnIndex The column index.
	 * @return The reference value for the column.
	 */
	public Object referenceValue(int columnIndex);

	/**
	 * Returns the minimum width for a column, or null for none.
	 *
	 * @param columnIndex The column index.
	 * @return The minimum column width.
	 */
	public default Integer minWidth(final int columnIndex) {
		return null;
	}

	/**
	 * Returns the preferred width for a column, or null for none.
	 *
	 * @param columnIndex The column index.
	 * @return The preferred width of the column.
	 */
	public default Integer preferredWidth(final int columnIndex) {
		return null;
	}

	/**
	 * Returns true if the preferred column width should be treated as the max
	 * width for the column.
	 *
	 * @param columnIndex The column index.
	 * @return True if the preferred column width should be treated as the max.
	 */
	public default boolean preferredWidthIsMaxWidth(final int columnIndex) {
		return false;
	}

	/**
	 * Returns the weight used to determine how a column should grow
	 * when the table is resized.
	 *
	 * @param columnIndex The column index.
	 * @return The grow weight of the column.
	 */
	public float growWeight(int columnIndex);
}
