package com.xk72.charles.ssl;

/**
 * Hears the secure certificate store being created, unlocked or deleted.
 */
public interface CertificateStoreStateListener {

    void onStateChanged(CertificateStore.CertificateStoreState newState);
}
