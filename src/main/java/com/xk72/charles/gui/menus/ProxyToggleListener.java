/*
 * Responds to a proxy toggle item: selecting it while ProxyAvailability reports no proxy shows the
 * inactive-servers error, any other selection does nothing here, and deselecting it disables the
 * macOS proxy settings.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.ProxyAvailability;
import com.xk72.charles.macos.MacProxySettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyToggleListener implements ItemListener {
    public final void itemStateChanged(final ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (!ProxyAvailability.isAvailable()) {
                ProxyMenu.showInactiveProxyServersError();
                return;
            }
        } else {
            MacProxySettings.getInstance().disable();
        }
    }
}
