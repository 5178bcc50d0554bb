/*
 * Gives subclasses the display name XML and an order one step off the superclass's, depending on
 * ascending. It also provides a shared table setup that applies default styling and adds a
 * column-sort mouse listener.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.gui.utils.TableUtils.TableOptions;

import java.util.EnumSet;

import org.eclipse.jdt.annotation.NonNull;

abstract class XMLViewerBase<@NonNull V extends ViewerContent> extends ModelUpdateTask<V> {

	XMLViewerBase(@NonNull Class<V> viewerType) {
		super(viewerType);
	}

	@Override
	public String getName() {
		return "XML";
	}

	@Override
	public int getOrder() {
		// When ascending is true the order is one above the superclass's, otherwise one below.
		return super.getOrder() + (ascending ? 1 : -1);
	}

	protected static void configureTable(JTreeTable table) {
		TableUtils.styleTableWithOptions(table, EnumSet.noneOf(TableOptions.class));
		table.addMouseListener(new ColumnSortMouseListener(2));
	}

}
