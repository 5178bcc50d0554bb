/*
 * Button action that clears the panel's pending root certificate; the stored configuration changes
 * only when the panel saves.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RemoveCertificateAction extends AbstractAction {

	final RootSSLCertificateSettingsPanel owner;

	RemoveCertificateAction(RootSSLCertificateSettingsPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.setRootCertificate(null);
	}
}
