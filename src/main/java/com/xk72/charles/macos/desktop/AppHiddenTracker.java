/*
 * Mirrors the platform's hide and unhide notifications into the owning integration's
 * package-private hidden field, which MacOSIntegrationImpl.isHidden then reports.
 */
package com.xk72.charles.macos.desktop;

import java.awt.desktop.AppHiddenEvent;
import java.awt.desktop.AppHiddenListener;

final class AppHiddenTracker implements AppHiddenListener {
    private MacOSIntegrationImpl owner;

    AppHiddenTracker(MacOSIntegrationImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void appUnhidden(AppHiddenEvent event) {
        owner.hidden = false;
    }

    @Override
    public final void appHidden(AppHiddenEvent event) {
        owner.hidden = true;
    }
}
