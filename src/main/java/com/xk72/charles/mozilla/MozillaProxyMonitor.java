/*
 * Low-priority daemon thread that polls once a second while the Mozilla proxy setting is enabled,
 * and switches it off, firing an "enabled" change, once none of the port files exists any more.
 * When interrupted it stops and clears the shared monitor reference, so a later enable can start a
 * new monitor.
 */
package com.xk72.charles.mozilla;

import java.io.File;

/**
 * Monitors Mozilla profiles to see if the plugin has been unloaded.
 */
public final class MozillaProxyMonitor extends Thread {
    private final File[] profileDirs;

    public MozillaProxyMonitor() {
        super("MozillaProxySettings Monitor");

        setPriority(MIN_PRIORITY);
        setDaemon(true);

        // The file list is fixed here, so profiles that appear later are not watched.
        profileDirs = MozillaProxySettings.getPortFiles();
    }

    @Override
    public final void run() {
        try {
            while (true) {
                if (MozillaProxySettings.enabled) {
                    boolean exists = false;
                    for (File file : profileDirs) {
                        if (file.exists()) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {
                        MozillaProxySettings.enabled = false;
                        MozillaProxySettings.changeSupport.firePropertyChange("enabled", true, false);
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        } finally {
            MozillaProxySettings.clearMonitor();
        }
    }
}
