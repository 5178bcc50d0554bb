/*
 * Starts update checks as background tasks and schedules update notices on the Swing event thread.
 * showUpdateMessage skips a version the user was already warned about unless forced, and
 * showUpdateDialog shows the latest-version notice only when told the running version is current.
 */
package com.xk72.charles;

import javax.swing.SwingUtilities;

import com.xk72.common.util.BackgroundTasks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for updates.
 */
public final class UpdateChecker {
    final static Logger logger = LoggerFactory.getLogger("com.xk72.charles.gui.UpdateChecker");

    public static void checkForUpdates(boolean silent) {
        BackgroundTasks.submit(new UpdateCheckTask(silent));
    }

    /**
     * Display an update message.
     */
    static void showUpdateMessage(String latestVersion, boolean force) {
        // The warning key embeds the version string, so the check is made separately for each
        // release.
        if (!force && CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().
                alreadyWarned("charles.update." + latestVersion))
        {
            return;
        }

        SwingUtilities.invokeLater(new UpdateNotifier(latestVersion));
    }

    /**
     * Show the latest version.
     */
    static void showUpdateDialog(boolean latest) {
        if (!latest) {
            return;
        }

        SwingUtilities.invokeLater(new LatestVersionNotifier());
    }
}
