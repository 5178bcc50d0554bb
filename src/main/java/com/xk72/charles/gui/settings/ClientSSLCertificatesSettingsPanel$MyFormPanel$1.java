/*
 * Button action that starts a PEM import on behalf of the owning form panel, passing a listener
 * built from this action so the result can reach that panel.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClientSSLCertificatesSettingsPanel$MyFormPanel$1
extends AbstractAction {
    final ClientSSLCertificatesSettingsPanel$MyFormPanel owner;

    ClientSSLCertificatesSettingsPanel$MyFormPanel$1(ClientSSLCertificatesSettingsPanel$MyFormPanel panel, String name) {
        this.owner = panel;
        // AbstractAction stores the name as the action's NAME, which the JButton built from it
        // shows as its label.
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        ImportCertificateHelper.importPem(this.owner, new ClientFormFirstImportListener(this));
    }
}
