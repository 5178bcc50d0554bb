/*
 * Keeps the current location patterns and reports whether a host's or a transaction's protocol,
 * host name and port match any of them. Replacing the configuration notifies every registered
 * listener.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.Transaction;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wrapper around LocationPatternConfiguration, providing listeners.
 */
public class LocationPatternMatcher {
	
	private volatile LocationPatternConfiguration configuration = new LocationPatternConfiguration();
	private volatile List<LocationPatternListener> listeners = Collections.emptyList();
	
	public final void setConfiguration(final LocationPatternConfiguration configuration) {
		synchronized (this.configuration) {
			this.configuration = configuration.copy();
		}
		// Listeners run after the new configuration is stored, so onConfigChanged already sees the
		// new patterns when it queries the matcher.
		for (final LocationPatternListener listener : listeners) {
			listener.onConfigChanged();
		}
	}
	
	public final boolean matchesHost(final Host host) {
		// Only protocol, host and port take part, since the other two Location parts are null; any
		// non-null match counts as a hit.
		return LocationMatcher.findMatch(new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), null, null), configuration.getLocationPatterns(), true) != null;
	}
	
	public final boolean matchesTransaction(final Transaction transaction) {
		return LocationMatcher.findMatch(new Location(transaction.getProtocol(), transaction.getHost(), transaction.getActualPort(), null, null), configuration.getLocationPatterns(), true) != null;
	}
	
	public final void addListener(final LocationPatternListener locationPatternListener) {
		synchronized (listeners) {
			// Copy-on-write: a new list replaces the reference, so a notification loop already
			// walking the old list is not disturbed by an added listener.
			final List<LocationPatternListener> newList = new ArrayList<>(listeners.size() + 1);
			newList.addAll(listeners);
			newList.add(locationPatternListener);
			listeners = newList;
		}
	}
	
}
