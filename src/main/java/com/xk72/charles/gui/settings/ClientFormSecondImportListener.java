/*
 * Plays the same role as ClientFormFirstImportListener, but for the $2 owner: a chosen certificate
 * is passed to owner.this$0.setCertificate.
 */
package com.xk72.charles.gui.settings;

import com.xk72.certificate.ActualCertificate;

final class ClientFormSecondImportListener implements ImportCertificateHelper.CertificateSelectedListener {
  private ClientSSLCertificatesSettingsPanel$MyFormPanel$2 owner;

  ClientFormSecondImportListener(ClientSSLCertificatesSettingsPanel$MyFormPanel$2 owner) {
    this.owner = owner;
  }

  /**
   * There is no null check, so whatever the helper supplies reaches setCertificate.
   */
  @Override
  public final void certificateSelected(ActualCertificate ca) {
    owner.this$0.setCertificate(ca);
  }
}
