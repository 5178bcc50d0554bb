/*
 * Enables the enterprise URL field only while the enterprise option is selected, and, when a token
 * is saved, warns that it is tied to the current GitHub server.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

final class GithubEnterpriseItemListener implements ItemListener {
  /**
   * Alternates on each event seen with a non-empty token: when true, the warning is scheduled and
   * the flag cleared; when false, the flag is set again. So of two such events in a row, only the
   * first schedules a dialog.
   */
  private boolean promptAllowed;
  final GistIntegrationSettingsPanel panel;

  GithubEnterpriseItemListener(GistIntegrationSettingsPanel panel) {
    this.panel = panel;
    promptAllowed = true;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {
    panel.enterpriseURL.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
    String token;
    // A null or empty token skips both branches and leaves the flag as it was.
    if (!((token = panel.token.getText()) == null || token.isEmpty())) {
      if (promptAllowed) {
        promptAllowed = false;
        // Deferred with invokeLater so the dialog opens after this item event has finished, not
        // inside it.
        SwingUtilities.invokeLater(new GithubTokenWarningRunnable(this));
      } else {
        promptAllowed = true;
      }
    }
  }
}
