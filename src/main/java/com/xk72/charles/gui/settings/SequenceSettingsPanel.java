/*
 * Settings tab for the sequence view: loads auto-scroll, the regex filter flag and the row limit
 * from the user interface configuration into three controls, and save writes them back under the
 * same property keys.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.utils.FormUtils;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SequenceSettingsPanel extends SettingsPanel {

	private final JCheckBox autoScroll = new JCheckBox("Auto scroll");
	private final JCheckBox filterRegex = new JCheckBox("Filter uses regex");
	private final JTextField maxTransactions = new JTextField(5);

	public SequenceSettingsPanel() {
		super("Sequence");

		setLayout(FormUtils.layoutWithWidth(300));

		final UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
		autoScroll.setSelected(config.isAutoScroll());

		filterRegex.setSelected(config.getBooleanProperty("sequence.filterRegex", false));

		int max = config.getIntProperty("sequence.maxTransactions", 0);
		// A stored 0 or negative value shows as an empty field, which save turns back into 0.
		this.maxTransactions.setText(max > 0 ? (max + "") : "");
		try {
			// If the regex Pattern class cannot be loaded, the regex option is forced off and
			// disabled, overriding the stored value.
			Class.forName("java.util.regex.Pattern");
		} catch (ClassNotFoundException cnfe) {
			filterRegex.setEnabled(false);
			filterRegex.setSelected(false);
		}

		JPanel controls = new JPanel(FormUtils.labelLayout());

		controls.add(autoScroll, "span, skip");
		controls.add(filterRegex, "span, skip");
		controls.add(new JLabel("Max rows:"));
		controls.add(this.maxTransactions, "width 100lp!");

		add(controls);
	}


	@Override
	public boolean save() {
		final UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
		config.setAutoScroll(autoScroll.isSelected());
		config.setBooleanProperty("sequence.filterRegex", filterRegex.isSelected());
		// Empty text stores 0; non-numeric text such as "abc" is skipped, keeping the previous
		// value; "-5" is stored as -5 and later loads as an empty field.
		if (maxTransactions.getText().length() > 0) {
			try {
				int max = Integer.parseInt(maxTransactions.getText());
				config.setIntProperty("sequence.maxTransactions", max);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		else {
			config.setIntProperty("sequence.maxTransactions", 0);
		}
		return true;
	}
}
