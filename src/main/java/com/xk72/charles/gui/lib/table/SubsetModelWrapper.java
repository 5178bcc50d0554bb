/*
 * Exposes the sorter's model to DefaultRowSorter minus its trailing footer rows, so only the rows
 * above the footer are sorted and filtered.
 */
package com.xk72.charles.gui.lib.table;

import javax.swing.DefaultRowSorter;
import javax.swing.table.TableStringConverter;

final class SubsetModelWrapper extends DefaultRowSorter.ModelWrapper {

	private FooterAwareRowSorter source;

	SubsetModelWrapper(final FooterAwareRowSorter source) {
		this.source = source;
	}

	public final int getColumnCount() {
		// A null model reports no rows or columns.
		if(source.model == null) {
			return 0;
		}
		return source.model.getColumnCount();
	}

	public final int getRowCount() {
		if(source.model == null) {
			return 0;
		}
		// E.g. 10 model rows with 2 footer rows gives 8.
		return source.model.getRowCount() - source.footerRows;
	}

	public final Object getValueAt(final int row, final int column) {
		return source.model.getValueAt(row, column);
	}

	public final String getStringValueAt(final int row, final int column) {
		// A null from the converter, the value or its toString becomes an empty string.
		final TableStringConverter converter = source.getStringConverter();

		if(converter != null) {
			final String value = converter.toString(source.model, row, column);
			if (value != null) {
				return value;
			}
			return "";
		}
		else {
			final Object o=getValueAt(row, column);
			if(o == null) {
				return "";
			}
			final String string = o.toString();
			if(string == null) {
				return "";
			}
			return string;
		}
	}

	public final Object getIdentifier(final int index) {
		// Identifiers are the column indexes themselves.
		return index;
	}

	public final Object getModel() {
		return source.model;
	}
}
