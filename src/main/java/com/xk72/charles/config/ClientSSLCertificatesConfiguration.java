/*
 * Keeps the client certificates as a list of entries, each of which pairs a Location with a
 * CertificateConfiguration and an enabled flag. init runs the inherited setup first and then
 * replaces a null list with an empty one. Because getCertificates hands out the stored list
 * itself, any edit a caller makes to it changes this configuration directly.
 */
package com.xk72.charles.config;

import com.xk72.charles.ssl.CertificateConfiguration;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationPattern;

import java.util.ArrayList;
import java.util.List;

/**
 * The client certificates that are presented to the servers at their locations.
 */
public class ClientSSLCertificatesConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;

    /**
     * init replaces this with an empty list when it is null, so after init it is never null, even
     * when a setter or a saved configuration left it empty.
     */
    private List<ClientSSLCertificate> certificates = new ArrayList<>();

    @Override
    public void init(CharlesConfiguration context) {
        super.init(context);
        if (certificates == null) {
            certificates = new ArrayList<>();
        }
    }

    /**
     * The list itself, which callers change in place.
     */
    public List<ClientSSLCertificate> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<ClientSSLCertificate> certificates) {
        // Stores the given list itself, without copying it, and accepts null until the next init
        // replaces it.
        this.certificates = certificates;
    }

    /**
     * A certificate for the servers at a location.
     */
    public static class ClientSSLCertificate implements LocationPattern {
        private Location location;
        private CertificateConfiguration certificate;
        /**
         * Defaults to false, so a new entry is off until setEnabled(true) is called.
         */
        private boolean enabled;

        @Override
        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public CertificateConfiguration getCertificate() {
            return certificate;
        }

        public void setCertificate(CertificateConfiguration certificate) {
            this.certificate = certificate;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Object.clone is shallow, so the copy shares the same Location and
         * CertificateConfiguration objects with the original. A CloneNotSupportedException is
         * rethrown as an unchecked IllegalStateException, so callers need no try block.
         */
        @Override
        public ClientSSLCertificate clone() {
            try {
                return (ClientSSLCertificate) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
