/*
 * Hands a certificate chosen through the import helper to the owning form's setCertificate,
 * reached through owner.this$0.
 */
package com.xk72.charles.gui.settings;

import com.xk72.certificate.ActualCertificate;

final class ClientFormFirstImportListener implements ImportCertificateHelper.CertificateSelectedListener {
  private ClientSSLCertificatesSettingsPanel$MyFormPanel$1 owner;

  ClientFormFirstImportListener(ClientSSLCertificatesSettingsPanel$MyFormPanel$1 owner) {
    this.owner = owner;
  }

  /**
   * The certificate is forwarded without a null check.
   */
  @Override
  public final void certificateSelected(ActualCertificate cert) {
    owner.this$0.setCertificate(cert);
  }
}
