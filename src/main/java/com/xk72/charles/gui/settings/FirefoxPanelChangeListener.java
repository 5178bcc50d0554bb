/*
 * Forwards every kind of text document change (attribute change, insertion or removal) to the
 * Firefox settings panel's documentChanged callback, so the panel handles any edit to a watched
 * field the same way.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FirefoxPanelChangeListener implements DocumentListener {
    private ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel;

    FirefoxPanelChangeListener(ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel) {
        this.firefoxPanel = firefoxPanel;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        firefoxPanel.documentChanged();
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        firefoxPanel.documentChanged();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        firefoxPanel.documentChanged();
    }
}
