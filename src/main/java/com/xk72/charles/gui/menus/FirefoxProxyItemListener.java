/*
 * Handles the Firefox Proxy checkbox. Ticking it enables the Firefox proxy through the system
 * proxy control and shows the inactive-servers error when that returns false; unticking it
 * disables the Firefox proxy.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.SystemProxyControl;
import com.xk72.charles.firefox.FirefoxProxy;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FirefoxProxyItemListener implements ItemListener {

    public final void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            if (!SystemProxyControl.enableFirefoxProxy()) {
                ProxyMenu.showInactiveProxyServersError();
            }
        } else {
            FirefoxProxy.disable();
        }
    }
}
