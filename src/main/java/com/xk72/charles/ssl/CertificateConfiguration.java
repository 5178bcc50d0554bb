package com.xk72.charles.ssl;

import com.xk72.certificate.ActualCertificate;

/**
 * A certificate as the configuration refers to it: its name, and where it is kept, in the secure
 * store under a store alias or in the file store under a file alias.
 */
public final class CertificateConfiguration {

    private String name;
    private String storeAlias;
    private String fileAlias;

    public CertificateConfiguration(ActualCertificate certificate) {
        this.name = certificate.getName();
        this.storeAlias = certificate.getAlias();
    }

    public String getName() {
        return name;
    }

    public String getStoreAlias() {
        return storeAlias;
    }

    public void setStoreAlias(String storeAlias) {
        this.storeAlias = storeAlias;
    }

    public String getFileAlias() {
        return fileAlias;
    }
}
