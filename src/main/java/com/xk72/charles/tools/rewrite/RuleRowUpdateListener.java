/*
 * Writes an edited rule into the set panel's rules table when notified. Row index -1 appends it as
 * a new row; any other index replaces that row.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RuleRowUpdateListener implements ChangeListener {
	private int rowIndex;
	private RewriteRule rule;
	private RewriteSetPanel panel;

	 RuleRowUpdateListener(RewriteSetPanel panel, int rowIndex, RewriteRule rule) {
		this.panel = panel;
		this.rowIndex = rowIndex;
		this.rule = rule;
	}

	public final void stateChanged(ChangeEvent event) {
		if (rowIndex == -1)
			panel.rulesTableModel.addRow(rule);
		else
			panel.rulesTableModel.setRowAt(rowIndex, rule);
	}
}
