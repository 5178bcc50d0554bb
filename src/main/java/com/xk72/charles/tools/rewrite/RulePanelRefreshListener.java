/*
 * Revalidates the rule panel's header regex on every item state change, selection or deselection
 * alike.
 */
package com.xk72.charles.tools.rewrite;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RulePanelRefreshListener implements ItemListener {
	private RewriteRulePanel panel;

	 RulePanelRefreshListener(RewriteRulePanel panel) {
		this.panel = panel;
	}

	public final void itemStateChanged(ItemEvent event) {
		panel.validateHeaderRegex();
	}
}
