/*
 * Re-runs the PEM import panel's private-key check each time the password text changes.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.StringChangeListenerBase;

final class ImportPemPasswordListener extends StringChangeListenerBase {
  private ImportCertificateHelper.ImportPemPanel panel;

  ImportPemPasswordListener(ImportCertificateHelper.ImportPemPanel panel) {
    this.panel = panel;
  }

  /**
   * The new text passed in is ignored; only the recheck is triggered.
   */
  @Override
  public final void onStringChanged(String pw) {
    panel.checkPrivateKey();
  }
}
