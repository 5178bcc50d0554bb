/*
 * Enables or disables parts of the rule editor when a rule type is selected. It also titles the
 * action panel "New" for Add Header and "Replace" otherwise. The key, value and action panels are
 * switched as wholes, and some types also turn off the header match controls one by one.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.utils.UIUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class RuleTypeItemListener implements ItemListener {
	private JPanel keyPanel;
	private JPanel valuePanel;
	private JPanel actionPanel;
	private JLabel matchLabel;
	private JLabel regexLabel;
	private RewriteRulePanel rulePanel;

	 RuleTypeItemListener(RewriteRulePanel panel, JPanel panel1, JPanel panel2, JPanel panel3, JLabel label, JLabel label1) {
		this.rulePanel = panel;
		this.keyPanel = panel1;
		this.valuePanel = panel2;
		this.actionPanel = panel3;
		this.matchLabel = label;
		this.regexLabel = label1;
	}

	public final void itemStateChanged(ItemEvent event) {
		// Only selection events (state 1, ItemEvent.SELECTED) are handled; the deselection of the
		// old item is ignored.
		if (event.getStateChange() == 1) {
			String actionName = "Replace";
			// Items are compared by reference with ==, so they must be the same String instances
			// as these literals. Any other item falls through to the final branch.
			if (event.getItem() == "Add Header") {
				rulePanel.setEnabledRecursive(keyPanel, true);
				rulePanel.setEnabledRecursive(valuePanel, true);
				rulePanel.setEnabledRecursive(actionPanel, true);
				actionName = "New";
			} else if (event.getItem() == "Remove Header") {
				rulePanel.setEnabledRecursive(keyPanel, true);
				rulePanel.setEnabledRecursive(valuePanel, true);
				rulePanel.setEnabledRecursive(actionPanel, false);
			} else if ((event.getItem() == "Host" || event.getItem() == "Path" || event.getItem() == "URL" || event.getItem() == "Response Status")) {
				rulePanel.setEnabledRecursive(keyPanel, false);
				rulePanel.setEnabledRecursive(valuePanel, true);
				rulePanel.setEnabledRecursive(actionPanel, true);
				matchLabel.setEnabled(false);
				rulePanel.matchHeader.setEnabled(false);
				rulePanel.regexHeader.setEnabled(false);
				regexLabel.setEnabled(false);
				rulePanel.newHeader.setEnabled(false);
			} else if (event.getItem() == "Body") {
				rulePanel.setEnabledRecursive(keyPanel, true);
				rulePanel.setEnabledRecursive(valuePanel, true);
				rulePanel.setEnabledRecursive(actionPanel, true);
				// These controls are disabled after the recursive enables, so they end up off even
				// if they sit inside the panels just enabled.
				matchLabel.setEnabled(false);
				rulePanel.matchHeader.setEnabled(false);
				rulePanel.regexHeader.setEnabled(false);
				regexLabel.setEnabled(false);
				rulePanel.newHeader.setEnabled(false);
			} else if (event.getItem() == "Add Query Param" || event.getItem() == "Modify Query Param") {
				rulePanel.setEnabledRecursive(keyPanel, false);
				rulePanel.setEnabledRecursive(valuePanel, true);
				rulePanel.setEnabledRecursive(actionPanel, true);
			} else if (event.getItem() == "Remove Query Param") {
				rulePanel.setEnabledRecursive(keyPanel, false);
				rulePanel.setEnabledRecursive(valuePanel, true);
				rulePanel.setEnabledRecursive(actionPanel, false);
			} else {
				rulePanel.setEnabledRecursive(keyPanel, true);
				rulePanel.setEnabledRecursive(valuePanel, true);
				rulePanel.setEnabledRecursive(actionPanel, true);
			}

			UIUtils.setTitle(actionPanel, actionName);
		}
	}
}
