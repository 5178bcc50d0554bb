/*
 * Right-aligned renderer that formats SizeValue cells as short byte sizes through
 * UnitAwareFormatter and passes other values through unchanged.
 */
package com.xk72.charles.gui.lib.table;

import com.xk72.charles.gui.lib.SizeValue;
import com.xk72.charles.gui.utils.TransactionLabel;
import com.xk72.charles.lib.UnitAwareFormatter;
import com.xk72.charles.lib.ValueFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class SizeTableCellRenderer extends CharlesDefaultTableCellRenderer {

	private final ValueFormatter formatter = new UnitAwareFormatter();

	public SizeTableCellRenderer() {
		super(SwingConstants.RIGHT);
	}

	public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final boolean isSize;

		if(value instanceof SizeValue) {
			// The formatted text replaces the value before the parent renderer sets it.
			value = formatter.formatBytesShort(((SizeValue)value).getValue());
			isSize = true;
		}
		else {
			isSize = false;
		}

		final Component rendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if(isSize) {
			// The font fix applies only to formatted sizes, after super has set up the component.
			TransactionLabel.fixSystemFont(rendererComponent);
		}

		return rendererComponent;
	}
}
