/*
 * Flips the external proxy configuration's enabled flag whenever the tray checkbox changes, then
 * has the proxy manager reconfigure so the new setting takes effect.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ExternalProxyToggleListener implements ItemListener
{

    private ExternalProxyConfiguration configuration;

    ExternalProxyToggleListener(ExternalProxyConfiguration externalProxyConfiguration)
    {
        this.configuration = externalProxyConfiguration;
    }

    public final void itemStateChanged(ItemEvent itemEvent0)
    {
        // Ignores the state the event reports and inverts the stored flag instead.
        this.configuration.setEnabled(!this.configuration.isEnabled());
        CharlesContext.getInstance().getProxyManager().reconfigure();
    }
}
