/*
 * Flips SSL proxying for one location when its menu item is clicked, then relabels the toggle and
 * status items to match.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.ssl.SslProxyingTool;
import com.xk72.common.net.Location;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

final class SslProxyToggleListener implements ActionListener
{
    private SslProxyingTool sslProxying;
    private Location location;
    private JMenuItem enableItem;
    private JMenuItem statusItem;

    SslProxyToggleListener(final SslProxyingTool sslProxying, final Location location, final JMenuItem enableItem, final JMenuItem statusItem)
    {
        this.sslProxying = sslProxying;
        this.location = location;
        this.enableItem = enableItem;
        this.statusItem = statusItem;
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        // The current state is read from the tool on every click, so the toggle follows the tool's
        // actual state even if it changed since the menu was built.
        if(this.sslProxying.isSelectedLocation(this.location))
        {
            this.sslProxying.deselectLocation(this.location);
            this.enableItem.setText("Enable SSL Proxying");
            this.statusItem.setText("SSL Proxying: Disabled");
        }
        else
        {
            this.sslProxying.selectLocation(this.location);
            this.enableItem.setText("Disable SSL Proxying");
            this.statusItem.setText("SSL Proxying: Enabled");
        }
    }

}
