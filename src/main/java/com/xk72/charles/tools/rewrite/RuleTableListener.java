/*
 * Sends table actions to the set panel's rule editor. putAt edits the rule at row i; put casts the
 * object to RewriteRule and edits it as new (-1).
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.table.ColumnFilterTarget;
import com.xk72.charles.gui.lib.table.ItemSink;

final class RuleTableListener implements ItemSink {
	private RewriteSetPanel panel;

	 RuleTableListener(RewriteSetPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void putAt(int i, ColumnFilterTarget target) {
		panel.editRule(panel.rulesTableModel.getRuleAt(i), i);
	}

	@Override
	public final void put(Object o, ColumnFilterTarget target) {
		RewriteRule rule = (RewriteRule) o;
		panel.editRule(rule, -1);
	}
}
