/*
 * Imports a chosen certificate into the certificate store and makes the stored result the owning
 * panel's root certificate, reporting any failure as an error.
 */
package com.xk72.charles.gui.settings;

import com.xk72.certificate.ActualCertificate;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.ssl.CertificateConfiguration;
import com.xk72.charles.ssl.CertificateStoreException;

import java.io.IOException;

final class RootCertificateImportListener implements ImportCertificateHelper.CertificateSelectedListener {
  private RootSSLCertificateSettingsPanel$2 owner;

  RootCertificateImportListener(RootSSLCertificateSettingsPanel$2 owner) {
    this.owner = owner;
  }

  @Override
  public final void certificateSelected(ActualCertificate cert) {
    // A null selection is ignored.
    if (cert != null) {
      try {
        // The certificate returned by addCertificate, not the one passed in, is the one that gets
        // wrapped and set as root.
        ActualCertificate cd = owner.val$certStore.addCertificate(cert);
        CertificateConfiguration cc = new CertificateConfiguration(cd);
        owner.this$0.setRootCertificate(cc);
      } catch (CertificateStoreException|IOException ex) {
        CharlesContext.getInstance().error("Import Failed", ex);
      }
    }
  }
}
