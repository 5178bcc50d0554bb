/*
 * Switches the secure-store settings view between a lock panel and the unlocked content as the
 * certificate store reports state changes. LOCKED and UNINITIALISED both show the lock panel with
 * their own message and opposite button sets, while UNLOCKED only swaps which panel is visible.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.ssl.CertificateStore;
import com.xk72.charles.ssl.CertificateStoreStateListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

final class CertificateStoreStateHandler implements CertificateStoreStateListener {
  private JTextArea messageArea;
  private JPanel lockPanel;
  private JComponent unlockedPanel;
  private JButton unlockButton;
  private JButton changeButton;
  private JButton createButton;

  CertificateStoreStateHandler(JTextArea messageArea, JPanel lockPanel, JComponent unlockedPanel, JButton unlockButton, JButton changeButton, JButton createButton) {
    this.messageArea = messageArea;
    this.lockPanel = lockPanel;
    this.unlockedPanel = unlockedPanel;
    this.unlockButton = unlockButton;
    this.changeButton = changeButton;
    this.createButton = createButton;
  }

  @Override
  public final void onStateChanged(CertificateStore.CertificateStoreState newState) {
    // A null state throws from the switch, and any constant other than these three cases leaves
    // every component unchanged.
    switch (newState) {
      // Locked: unlock and change are offered and create is not.
      case LOCKED:
        messageArea.setText("The Charles Secure Store is locked, you must unlock it for Charles to access your private SSL Certificates.");
        lockPanel.setVisible(true);
        unlockedPanel.setVisible(false);
        unlockButton.setEnabled(true);
        changeButton.setEnabled(true);
        createButton.setEnabled(false);
        break;
      // The message text and button states stay as the previous state left them; only panel
      // visibility changes here.
      case UNLOCKED:
        lockPanel.setVisible(false);
        unlockedPanel.setVisible(true);
        break;
      // Uninitialised: only create is enabled, the reverse of the locked button set. As the last
      // case it needs no break.
      case UNINITIALISED:
        messageArea.setText("You must create a Charles Secure Store to import private SSL Certificates into Charles.");
        lockPanel.setVisible(true);
        unlockedPanel.setVisible(false);
        unlockButton.setEnabled(false);
        changeButton.setEnabled(false);
        createButton.setEnabled(true);
    }
  }
}
