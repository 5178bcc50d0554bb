/*
 * Tree table that refits its column widths to their content on every layout pass, before the
 * standard JTable layout runs.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.utils.TableUtils;

class GeneralPanelClosure extends JTreeTable {
	final GeneralTreePanel owner;

	GeneralPanelClosure(GeneralTreePanel owner, TreeTableModel model) {
		super(model);
		this.owner = owner;
	}

	@Override
	public void doLayout() {
		TableUtils.sizeColumnsToContent(this);
		super.doLayout();
	}
}
