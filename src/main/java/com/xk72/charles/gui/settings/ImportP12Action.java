/*
 * Button action that starts a P12 import for the root certificate panel, handing the result to a
 * RootCertificateImportListener built around this action, whose owner and certStore fields are
 * package-visible.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.ssl.CertificateStore;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ImportP12Action extends AbstractAction {
	final CertificateStore certStore;
    final RootSSLCertificateSettingsPanel owner;

    ImportP12Action(RootSSLCertificateSettingsPanel panel, String name, CertificateStore cs) {
        super(name);
        this.owner = panel;
        this.certStore = cs;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ImportCertificateHelper.importP12(owner, new RootCertificateImportListener(ImportP12Action.this));
    }

}
