/*
 * Button action that starts a P12 import on behalf of the owning form panel, passing a listener
 * built from this action so the result can reach that panel.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClientSSLCertificatesSettingsPanel$MyFormPanel$2
extends AbstractAction {
    final ClientSSLCertificatesSettingsPanel$MyFormPanel owner;

    ClientSSLCertificatesSettingsPanel$MyFormPanel$2(ClientSSLCertificatesSettingsPanel$MyFormPanel panel, String name) {
        this.owner = panel;
        // AbstractAction stores the name as the action's NAME, which the JButton built from it
        // shows as its label.
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        ImportCertificateHelper.importP12(this.owner, new ClientFormSecondImportListener(this));
    }
}
