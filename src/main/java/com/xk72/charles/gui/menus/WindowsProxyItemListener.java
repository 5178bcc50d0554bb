/*
 * Handles the Windows Proxy checkbox. Ticking it enables the Windows proxy through the system
 * proxy control and shows the inactive-servers error on failure; unticking it disables the proxy.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.SystemProxyControl;
import com.xk72.charles.windows.WindowsProxyManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class WindowsProxyItemListener implements ItemListener {
    @Override
    public final void itemStateChanged(ItemEvent event) {
        // 1 is the value of ItemEvent.SELECTED; any other state change falls through to disable.
        if (event.getStateChange() == 1) {
            if (!SystemProxyControl.enableWindowsProxy()) {
                ProxyMenu.showInactiveProxyServersError();
            }
            return;
        }

        WindowsProxyManager.disable();
    }
}
