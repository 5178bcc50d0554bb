/*
 * Change listener that keeps one target component's enabled state in step with a check box and
 * with the ProtobufSettingsPanel$CachingPanel the target belongs to.
 */
package com.xk72.charles.gui.settings;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EnableWithCheckBoxListener implements ChangeListener {
	private Component target;
	private JCheckBox checkBox;
	private ProtobufSettingsPanel$CachingPanel panel;

	EnableWithCheckBoxListener(ProtobufSettingsPanel$CachingPanel panel, Component target, JCheckBox checkBox) {
		this.panel = panel;
		this.target = target;
		this.checkBox = checkBox;
	}

	@Override
	public final void stateChanged(ChangeEvent changeEvent) {
		// The target is enabled only when both hold, so a disabled panel keeps the target disabled
		// even while the box is ticked.
		this.target.setEnabled(panel.isEnabled() && checkBox.isSelected());
	}
}
