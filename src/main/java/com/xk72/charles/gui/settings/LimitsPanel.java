/*
 * Recording tab for three limits: an overall size limit in megabytes, an optional cap on recorded
 * requests and an optional cap on WebSocket messages. setPanelConfiguration loads the fields and
 * remembers whether each cap was already on; preSave validates the fields and warns when a cap is
 * newly switched on; getPanelConfiguration writes them back, storing a disabled request cap as 0
 * and a disabled message cap as -1.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LimitsPanel extends AbstractRecordingSettingsPanel {

	final JCheckBox cbLimit = new JCheckBox("Limit recording history");
	/**
	 * Whether the request cap was on at the last load, so preSave warns only when it is newly
	 * enabled; initialLimitMessages does the same for messages.
	 */
	private boolean initialLimit = false;
    final JCheckBox cbLimitMessages = new JCheckBox("Limit WebSocket transaction history");
    private boolean initialLimitMessages = false;

	private final JTextField fLimit = new JTextField(4);
	final JTextField fMaxTransactions = new JTextField(4);
    final JTextField fMaxMessages = new JTextField(4);

    final RecordingSettingsPanel owner;

    LimitsPanel(RecordingSettingsPanel pTabbedPane) {
        super(pTabbedPane, CharlesContext.getInstance().getBundle().getString("settings.recording.limits.name"));
        this.owner = pTabbedPane;
        setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.limits.help"));

        cbLimit.addItemListener(new MaxTransactionsItemListener(LimitsPanel.this));

        // The checkbox starts unticked, so the field starts disabled until a configuration is
        // loaded.
        fMaxTransactions.setEnabled(cbLimit.isSelected());

        cbLimitMessages.addItemListener(new MaxMessagesItemListener(LimitsPanel.this));

        fMaxMessages.setEnabled(cbLimitMessages.isSelected());

        JPanel sizeTimeControlPanel = new JPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow]"));

        sizeTimeControlPanel.add(new JLabel("Recording size limit (MB):"));
        sizeTimeControlPanel.add(fLimit);

        sizeTimeControlPanel.add(cbLimit, "span,align left");

        sizeTimeControlPanel.add(new EnableAwareJLabel("Max requests:", fMaxTransactions));
        sizeTimeControlPanel.add(fMaxTransactions);

        sizeTimeControlPanel.add(cbLimitMessages, "span,align left");

        sizeTimeControlPanel.add(new EnableAwareJLabel("Max messages:", fMaxMessages));
        sizeTimeControlPanel.add(fMaxMessages);

        add(sizeTimeControlPanel, "pushy 0");
    }

	@Override
	public boolean preSave() throws SettingsException {
		if (cbLimit.isSelected()) {
			// The empty check runs first, so an empty field is rejected without parsing; "0" fails
			// the greater-than-zero test and "500" passes.
			if (!(fMaxTransactions.getText().length() > 0) || (!(prefToInt("Max Requests", fMaxTransactions.getText()) > 0)))
				throw new SettingsException("Max Requests", "Value must be greater than 0.");
			// The warning appears only when the cap was off at load time and the user interface
			// configuration has no alreadyWarned record for this key.
			if (!initialLimit && (!CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().alreadyWarned("recording.limit.transactions")))
				ExtendedJOptionPane.showMessage(LimitsPanel.this,
						"A recording limit means that old requests will automatically be cleared from the session when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.",
						"Recording Limits", 1, new LimitWarningConfirmListener());
		}
		// Parsed only for the checks prefToInt itself makes; the value is discarded and no range
		// is enforced.
		prefToInt("Recording Size Limit", fLimit.getText());

        if (cbLimitMessages.isSelected()) {
            // Unlike the request cap, zero is accepted, so "0" passes and "-1" fails.
            if (!(fMaxMessages.getText().length() > 0) || (!(prefToInt("Max WebSocket Messages", fMaxMessages.getText()) >= 0)))
                throw new SettingsException("Max WebSocket Messages", "Value must be greater than or equal to 0.");
            if (!initialLimitMessages && (!CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().alreadyWarned("recording.limit.messages")))
                ExtendedJOptionPane.showMessage(LimitsPanel.this,
                        "A WebSocket transaction limit means that old WebSocket messages will automatically be cleared from the transaction when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.",
                        "Recording Limits", 1, new MessageLimitWarningListener());
        }

		return true;
    }

    @Override
    protected void getPanelConfiguration(RecordingConfiguration config) {
		config.setLimit(prefToIntSafe(fLimit.getText()));
        // A ticked box with an empty field is stored as 0, the same value as an unticked box.
        if (cbLimit.isSelected() && fMaxTransactions.getText().length() > 0) {
            config.setMaxTransactions(prefToIntSafe(fMaxTransactions.getText()));
        } else {
            config.setMaxTransactions(0);
        }

        if (cbLimitMessages.isSelected() && (fMaxMessages.getText().length() > 0)) {
            config.setMaxWebSocketMessages(prefToIntSafe(fMaxMessages.getText()));
        } else {
            // -1 marks the message cap as off because 0 is a valid cap; setPanelConfiguration
            // treats any value of 0 or more as enabled.
            config.setMaxWebSocketMessages(-1);
        }

    }

    @Override
    protected void setPanelConfiguration(RecordingConfiguration config) {
        // A stored cap of 0 loads as a ticked box showing "0"; -1 loads unticked with an empty
        // field.
        initialLimitMessages = config.getMaxWebSocketMessages() >= 0;
        cbLimitMessages.setSelected(initialLimitMessages);
        fMaxMessages.setText(initialLimitMessages ? String.valueOf(config.getMaxWebSocketMessages()) : "");

        fLimit.setText(String.valueOf(config.getLimit()));

        // Here the test is greater than zero, so a stored 0 loads unticked with an empty field.
        initialLimit = config.getMaxTransactions() > 0;
        cbLimit.setSelected(initialLimit);
        fMaxTransactions.setText(initialLimit ? String.valueOf(config.getMaxTransactions()) : "");
    }

}
