/*
 * When the host field loses focus, parses its text as a URL and spreads the parts over the owning
 * LocationPanel's fields, with constructor flags choosing whether the scheme, the port, and the
 * path with its query are written.
 */
package com.xk72.charles.gui.helper;

import com.xk72.proxy.lib.UrlUtil;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Simple listener which parses text into its constituent parts
 */
final class UrlFieldFocusListener implements FocusListener {
    private boolean updateScheme;
    private boolean updatePort;
    private boolean updatePath;
    private LocationPanel owner;

    UrlFieldFocusListener(LocationPanel owner, boolean updateScheme, boolean updatePort, boolean updatePath) {
        this.owner = owner;
        this.updateScheme = updateScheme;
        this.updatePort = updatePort;
        this.updatePath = updatePath;
    }

    public final void focusLost(final FocusEvent e) {
        String pattern = owner.hostField.getText();
        try {
            URL parsed = UrlUtil.parseUrl(pattern);
            if (updateScheme) owner.schemeBox.setSelectedItem(parsed.getProtocol());
            // The host field is always replaced by the parsed host; if parseUrl throws
            // MalformedURLException, every field stays as typed.
            owner.hostField.setText(parsed.getHost());
            if (updatePort) owner.portField.setText(parsed.getPort() != -1 ? "" + parsed.getPort() : null);
            if (updatePath) {
                owner.pathField.setText(parsed.getPath());
                owner.queryField.setText(parsed.getQuery());
            }
        } catch (MalformedURLException e1) {
            // ignore
        }
    }

    public final void focusGained(FocusEvent e) {

    }
}
