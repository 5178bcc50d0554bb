/*
 * Change listener that enables the dialog's help button only when the current settings panel has
 * help text. If no panel is current, the button keeps its previous state.
 */
package com.xk72.charles.gui.settings;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SettingsButtonToggler
implements ChangeListener {
    private JButton button;
    private SettingsDialog dialog;

    SettingsButtonToggler(SettingsDialog settingsDialog, JButton jButton) {
        this.dialog = settingsDialog;
        this.button = jButton;
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        SettingsPanel settingsPanel;
        if ((settingsPanel = this.dialog.getCurrentPanel()) != null) {
            this.button.setEnabled(settingsPanel.getHelp() != null);
        }
    }
}
