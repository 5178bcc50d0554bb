/*
 * Shows a message dialog, parented on the gist settings panel, warning that a saved token will not
 * work with other GitHub installations. It is queued by GithubEnterpriseItemListener.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

final class GithubTokenWarningRunnable implements Runnable {
  private GithubEnterpriseItemListener listener;

  GithubTokenWarningRunnable(GithubEnterpriseItemListener item) {
    listener = item;
  }

  /**
   * Runs on the event dispatch thread, because the listener schedules it with invokeLater.
   */
  @Override
  public final void run() {
    ExtendedJOptionPane.showMessageDialog(listener.panel,
        "You have a saved authorisation token for your current GitHub server.  This token will not be valid for other GitHub installations.", "GitHub Authorization", 1);
  }
}
