/*
 * Wraps a table's existing cell or header renderer so each rendered component is enabled or
 * disabled to match the table.
 */
package com.xk72.charles.gui.lib.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public final class DisableAwareRenderer implements TableCellRenderer {

	private final TableCellRenderer delegate;

	private DisableAwareRenderer(final TableCellRenderer delegate) {
		this.delegate = delegate;
	}

	public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final Component component = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Set on every call, since the delegate may hand back the same component for every cell.
		component.setEnabled(table.isEnabled());
		return component;
	}

	public static void wrapDefaultRenderer(final JTable table, final Class<?> rendererClass) {
		final TableCellRenderer renderer = table.getDefaultRenderer(rendererClass);
		// Does nothing if the table has no renderer for that class.
		if(renderer != null) {
			table.setDefaultRenderer(rendererClass, new DisableAwareRenderer(renderer));
		}
	}

	public static void wrapHeaderRenderer(final JTable table) {
		if(table.getTableHeader() != null) {
			final TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
			final DisableAwareRenderer wrapper = new DisableAwareRenderer(renderer);
			table.getTableHeader().setDefaultRenderer(wrapper);
			// The table's "enabled" property changes are also passed to an
			// EnabledPropertyListener.
			table.addPropertyChangeListener("enabled", new EnabledPropertyListener(table));
		}
	}

}
