/*
 * Two callbacks, one for an ActualCertificate being added and one for its removal.
 */
package com.xk72.charles.ssl;

import com.xk72.certificate.ActualCertificate;

public interface CertificateChangeListener {
    void onCertificateAdded(ActualCertificate certificate);

    void onCertificateRemoved(ActualCertificate certificate);
}
