/*
 * All state is static and shared across the process. enable and disable do nothing unless the
 * native library is loaded. enable saves and overwrites the default settings (null name) and then
 * each connection; disable restores them in the same order. On success, each fires an "enabled"
 * property change to the registered listeners.
 */
package com.xk72.charles.windows;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * We keep a backup of the existing Windows proxy settings and apply the proxy
 * settings to the default settings as well as to every connection, restoring
 * the backup when disabled.
 */
public class WindowsProxyManager {
	private static final Logger LOG = LoggerFactory.getLogger("com.xk72.charles.windows.WindowsProxyManager");

    /**
     * Keyed by connection name, with null standing for the default settings, which HashMap allows.
     * Entries are never removed, so the first backup taken for a name is kept for the life of the
     * process.
     */
    private static Map<String, WindowsProxySettings> savedSettings = new HashMap<String, WindowsProxySettings>();
	private static boolean enabled = false;
    private static PropertyChangeSupport changeSupport = new PropertyChangeSupport(WindowsProxyManager.class);

    private WindowsProxyManager() {
	}

    public synchronized static void addListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }


	public static boolean isSupported() {
		if (WindowsManager.isCharlesLoaded())
			return true;
		else
			return false;
	}

	private static void saveSettings(String connectionName) {
		// Only the first capture is kept, so enabling again does not replace the backup with the
		// local proxy settings already applied.
		if (!savedSettings.containsKey(connectionName))
			savedSettings.put(connectionName, WindowsProxySettingsImpl.getWindowsProxy(connectionName));
	}

	public static void enable(int httpPort, int socksPort, List<String> bypassList) {
        if (WindowsManager.isCharlesLoaded()) {
			WindowsProxySettings proxySettings = new WindowsProxySettings();
			proxySettings.setFlags(WindowsProxySettings.PROXY_TYPE_DIRECT
					| WindowsProxySettings.PROXY_TYPE_PROXY);

			if (httpPort != -1 && socksPort != -1)
				proxySettings.setProxyServer("http=127.0.0.1:" + httpPort + "; https=127.0.0.1:" + httpPort + "; socks=127.0.0.1:" + socksPort);
			else if (httpPort != -1)
				proxySettings.setProxyServer("http=127.0.0.1:" + httpPort + "; https=127.0.0.1:" + httpPort);
			else if (socksPort != -1)
				proxySettings.setProxyServer("socks=127.0.0.1:" + socksPort);
			else
				proxySettings.setProxyServer("");

			String bypass = "";
			if (bypassList != null && !bypassList.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				for (Iterator<String> it = bypassList.iterator(); it.hasNext();) {
					String address = it.next();
					sb.append(address);
					sb.append(' ');
				}
				bypass = sb.substring(0, sb.length() - 1);
			}
			proxySettings.setProxyBypass(bypass);

			try {
				// The default settings are saved and replaced before the listed connections, and
				// enabled is set only if every call finishes without an exception.
				saveSettings(null);
				WindowsProxySettingsImpl.setWindowsProxy(null, proxySettings);
				String[] conns = WindowsProxySettingsImpl.getWindowsConnections();
				for (String connectionName:conns) {
					saveSettings(connectionName);
					WindowsProxySettingsImpl.setWindowsProxy(connectionName, proxySettings);
				}

				enabled = true;
                changeSupport.firePropertyChange("enabled", false, true);
			} catch (Exception ex) {
				// A failure part way through leaves the earlier connections already switched while
				// enabled keeps its old value.
				LOG.warn(ex.toString(), ex);
			}
		}
	}

	public static void disable() {
        // Because enabled is required, calling disable twice, or before a successful enable, does
        // nothing.
        if (WindowsManager.isCharlesLoaded() && savedSettings != null && enabled) {
			try {
                restoreSettings(null);
				String[] conns = WindowsProxySettingsImpl.getWindowsConnections();
                for (String connectionName : conns) {
                    // restoreSettings skips connections that have no saved backup and returns
                    // false for them; that result is not checked here.
                    restoreSettings(connectionName);
                }

				enabled = false;
                changeSupport.firePropertyChange("enabled", true, false);
            } catch (Exception ex) {
				LOG.warn(ex.toString(), ex);
			}
		}
	}

	private static boolean restoreSettings(String connectionName) {
		WindowsProxySettings savedSettings1 = savedSettings.get(connectionName);
		if (savedSettings1 != null) {
			WindowsProxySettings originalSettings = WindowsProxySettingsImpl.getWindowsProxy(connectionName);
			// The comparison runs only when both server strings are non-null. A match changes the
			// stored backup object itself, so the map entry keeps the direct-only flags
			// afterwards.
			if (originalSettings.getFlags() == savedSettings1.getFlags()
					&& originalSettings.getProxyServer() != null && savedSettings1.getProxyServer() != null) {
				if (originalSettings.getProxyServer().equals(savedSettings1.getProxyServer())) {
					// the restore settings are the same as active settings: use
					// clear settings instead
					savedSettings1.setFlags(WindowsProxySettings.PROXY_TYPE_DIRECT);
					if (LOG.isInfoEnabled()) {
						LOG.info("Restore proxy settings for " + connectionName
								+ " are same as active: Clearing proxy settings instead.");
					}
				}
			}
			return WindowsProxySettingsImpl.setWindowsProxy(connectionName, savedSettings1);
		} else
			return false;
	}

	public static boolean isEnabled() {
		return enabled;
	}

}
