/*
 * Revalidates the rule panel's value regex on every item state change, selection or deselection
 * alike.
 */
package com.xk72.charles.tools.rewrite;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RulePanelItemListener implements ItemListener {
	private RewriteRulePanel rulePanel;

	 RulePanelItemListener(RewriteRulePanel panel) {
		this.rulePanel = panel;
	}

	public final void itemStateChanged(ItemEvent event) {
		rulePanel.validateValueRegex();
	}
}
