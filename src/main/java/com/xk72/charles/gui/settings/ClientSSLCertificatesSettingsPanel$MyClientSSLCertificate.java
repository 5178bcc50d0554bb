/*
 * Adds a loaded certificate object to the configuration's client certificate entry, so a table row
 * can hold a newly imported certificate until the settings panel adds it to the certificate store
 * on save.
 */
package com.xk72.charles.gui.settings;

import com.xk72.cert.ActualCertificate;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration$ClientSSLCertificate;

class ClientSSLCertificatesSettingsPanel$MyClientSSLCertificate extends ClientSSLCertificatesConfiguration$ClientSSLCertificate {
    private ActualCertificate actualCert;

    public ActualCertificate getActualCert() {
        return this.actualCert;
    }

    public void setActualCert(ActualCertificate actualCertificate) {
        this.actualCert = actualCertificate;
    }
}
