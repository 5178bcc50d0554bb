package com.xk72.charles.ssl;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.tools.spi.LocationSelectingTool;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationPattern;

/**
 * Tool that adds hosts to, or removes them from, the SSL proxying locations.
 */
public final class SslProxyingTool implements LocationSelectingTool {
    @Override
    public final void activatePreferSelectedHosts() {
        // Do nothing
    }

    @Override
    public final String getName() {
        return "SSL Proxying";
    }

    @Override
    public final boolean isSelectedLocation(Location location) {
        final ProxyConfiguration proxyConfig = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();
        // Only enabled patterns are matched here. Selection below also looks at disabled patterns.
        return com.xk72.common.net.LocationMatcher.findMatch(location.toHostPattern(), proxyConfig.getSSLLocations().getLocationPatterns(), true) != null;
    }

    /**
     * Add location to the SSL proxy locations.
     *
     * @param location The location.
     * @return True if the location wasn't already a SSL proxy location.
     */
    @Override
    public final boolean selectLocation(Location location) {
        boolean selectionUpdated = false;

        final ProxyConfiguration proxyConfig = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();

        // Works on a copy so the caller's location is left unchanged.
        final Location locationToBeSelected = location.toHostPattern().clone();
        locationToBeSelected.setProtocol(null); // we always remove the protocol to apply to all ssl protocols

        // Disabled patterns are included, so an existing disabled entry can be enabled again
        // instead of adding a duplicate.
        final LocationPattern match = com.xk72.common.net.LocationMatcher.findMatch(locationToBeSelected, proxyConfig.getSSLLocations().getLocationPatterns(), false);
        if (match == null) {
            final Location sslLocationPattern = locationToBeSelected;
            final DefaultLocationMatch locationMatch = new DefaultLocationMatch(sslLocationPattern);
            proxyConfig.getSSLLocations().add(locationMatch);

            selectionUpdated = true;
        } else if (!match.isEnabled()){
            // A disabled entry for the same location is enabled again
            if (match.getLocation() != null && match.getLocation().equals(locationToBeSelected)) {
                match.setEnabled(true);
            } else {
                // Otherwise add the new location.
               final Location sslLocationPattern = locationToBeSelected;
                final DefaultLocationMatch locationMatch = new DefaultLocationMatch(sslLocationPattern);
                proxyConfig.getSSLLocations().add(locationMatch);
            }

            selectionUpdated = true;
        }

        if (selectionUpdated) {
            // The proxy is refreshed before saving so that new connections pick up the change.
            CharlesContext.getInstance().getProxyManager().updateSSLLocations();
            CharlesContext.getInstance().saveConfig();
            return true;
        }

        return false;
    }

    /**
     * Deselect location. No check is made as to whether the location was selected or not.
     *
     * @param location The location.
     * @return True if an SSL proxying entry was removed.
     */
    @Override
    public final boolean deselectLocation(Location location) {
        final ProxyConfiguration proxyConfig = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();

        boolean needSave = false;

        // Removes at most one matching pattern per call.
        final LocationPattern oldPattern = com.xk72.common.net.LocationMatcher.findMatch(location.toHostPattern(), proxyConfig.getSSLLocations().getLocationPatterns(), true);
        if (oldPattern != null) {
            proxyConfig.getSSLLocations().remove(oldPattern);
            CharlesContext.getInstance().getProxyManager().updateSSLLocations();
            CharlesContext.getInstance().saveConfig();

            needSave = true;
        }
        // The proxy is refreshed and the config saved a second time here, once after the removal
        // above and once in this block.
        if (needSave) {
            CharlesContext.getInstance().getProxyManager().updateSSLLocations();
            CharlesContext.getInstance().saveConfig();

            return true;
        }
        return false;
    }
}
