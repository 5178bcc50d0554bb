/*
 * Button action that starts a PEM import for the root certificate panel, handing the result to a
 * CertificateImportListener built around this action, whose owner and certStore fields are
 * package-visible.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.ssl.CertificateStore;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ImportPemAction extends AbstractAction {
	final CertificateStore certStore;
	final RootSSLCertificateSettingsPanel owner;

	ImportPemAction(RootSSLCertificateSettingsPanel rootSSLCertificateSettingsPanel, String name, CertificateStore certStore) {
		super(name);
		this.owner = rootSSLCertificateSettingsPanel;
		this.certStore = certStore;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ImportCertificateHelper.importPem(owner, new CertificateImportListener(ImportPemAction.this));
	}
}
