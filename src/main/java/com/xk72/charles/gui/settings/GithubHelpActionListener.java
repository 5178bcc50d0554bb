/*
 * Opens a fixed help page about creating a command-line access token in the system browser when
 * the attached control fires; the event itself is ignored.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.browser.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GithubHelpActionListener implements ActionListener {
  GithubHelpActionListener() {}

  @Override
  public final void actionPerformed(ActionEvent e) {
    BrowserLauncher.openURL("https://help.github.com/enterprise/2.3/user/articles/creating-an-access-token-for-command-line-use/");
  }
}
