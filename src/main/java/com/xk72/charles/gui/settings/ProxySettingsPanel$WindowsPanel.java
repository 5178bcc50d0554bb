/*
 * Windows integration settings page. It initialises the shared integration controls from the
 * Windows section of the proxy configuration, together with whether WindowsProxyManager is
 * currently enabled. On save, the inherited logic writes the controls back, and the result decides
 * whether proxy availability is refreshed or Windows proxying is disabled.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyAvailability;
import com.xk72.charles.windows.WindowsProxyManager;

class ProxySettingsPanel$WindowsPanel extends ProxySettingsPanel$AbstractIntegrationPanel {
    final ProxySettingsPanel proxySettingsPanel;

    ProxySettingsPanel$WindowsPanel(final ProxySettingsPanel panel) {
        super(panel, CharlesContext.getInstance().getBundle().getString("settings.proxy.windows.name"));
        this.proxySettingsPanel = panel;
        setHelp(ctx.getBundle().getString("settings.proxy.windows.help"));

        init(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration(), WindowsProxyManager.isEnabled());
    }

    @Override
    public boolean save() {
        if (save(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration())) {
            ProxyAvailability.refresh();
        } else {
            WindowsProxyManager.disable();
        }
        // This returns true in both branches.
        return true;
    }
}
