/*
 * Fills an SSL client KeyStore with the client certificates configured for a host and port, as a
 * CertificateHandler. Both public methods build an https Location from the host and port and
 * collect every configured ClientSSLCertificate whose pattern matches it. A matching entry with a
 * certificate configuration is taken from the unlocked certificate store when it names a store
 * alias. Otherwise it is loaded from a PKCS12 file through the SslManager's
 * ClientCertificateLoader. Either way it is copied into the KeyStore under a fresh numeric alias.
 */
package com.xk72.charles.ssl;

import com.xk72.certificate.ActualCertificate;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationPattern;
import com.xk72.proxy.ssl.CertificateHandler;
import com.xk72.util.NameUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Collection;

public final class ClientCertificateInstaller implements CertificateHandler {
       @Override
       public final boolean hasClientCertificate(String host, int port) {
        // Answers only whether some matching entry has a certificate configuration; it does not
        // check that the store is unlocked or that the file loads, so configureKeyStore may still
        // install nothing.
        final ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();
        final Collection<? extends LocationPattern> matchingLocationPatterns = com.xk72.common.net.LocationMatcher.findAllMatches(new Location("https", host, port), clientSSLCertificatesConfiguration.getCertificates());
        for (final LocationPattern locationPattern : matchingLocationPatterns) {
            // The cast assumes getCertificates holds only ClientSSLCertificate entries; any other
            // LocationPattern type fails here with ClassCastException.
            final ClientSSLCertificatesConfiguration.ClientSSLCertificate clientSSLCertificate = (ClientSSLCertificatesConfiguration.ClientSSLCertificate) locationPattern;
            if (clientSSLCertificate.getCertificate() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Configure the specified KeyStore with the matching certificate.
     * The password array should remain unaffected.
     *
     * @param host        The host
     * @param port        The port number
     * @param keyStore    The KeyStore which will be configured
     * @param keyPassword The key password
     * @throws KeyStoreException on error
     */
    @Override
    public final void configureKeyStore(String host, int port, KeyStore keyStore, char[] keyPassword) throws KeyStoreException {
        final ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();
        final Collection<? extends LocationPattern> matchingLocationPatterns = com.xk72.common.net.LocationMatcher.findAllMatches(new Location("https", host, port), clientSSLCertificatesConfiguration.getCertificates());
        // Every match is installed, not just the first, so two matching entries put two key
        // entries into the KeyStore, under aliases such as "1" and "2".
        for (final LocationPattern locationPattern : matchingLocationPatterns) {
            final ClientSSLCertificatesConfiguration.ClientSSLCertificate clientSSLCertificate = (ClientSSLCertificatesConfiguration.ClientSSLCertificate) locationPattern;
            if (clientSSLCertificate.getCertificate() != null) {
                installCertificate(clientSSLCertificate, host, port, keyStore, keyPassword);
            }
        }
    }

    private
    boolean installCertificate(ClientSSLCertificatesConfiguration.ClientSSLCertificate clientSSLCertificate, String host, int port, KeyStore keyStore, char[] keyPassword) throws KeyStoreException {
        final SslManager sslManager = CharlesContext.getInstance().getSSLManager();
        final CertificateConfiguration certificate = clientSSLCertificate.getCertificate();

        if (certificate == null) {
            return false;
        }

        // From certificate store alias
        if (!NameUtils.isEmpty(certificate.getStoreAlias())) {
            final CertificateStore certificateStore = sslManager.getCertificateStore();
            if (certificateStore.getState() == CertificateStore.CertificateStoreState.UNLOCKED) {
                try {
                    final ActualCertificate storedCertificate = certificateStore.getCertificate(certificate.getStoreAlias());
                    importCertificate(keyStore, keyPassword, storedCertificate);
                    return true;
                } catch (CertificateStoreException | IOException e) {
                    CharlesContext.getInstance().error("Certificate Store", e.getMessage(), e);
                    return false;
                }
            } else {
                return false;
            }
        }

        return installFromFile(host, port, keyStore, keyPassword, sslManager, certificate);
    }

    private
    static boolean installFromFile(String host, int port, KeyStore keyStore, char[] keyPassword, SslManager sslManager, CertificateConfiguration certificate) throws KeyStoreException {
        // The file is resolved from the certificate's file alias through the application's file
        // store.
        final File sslCertificateFile = CharlesContext.getInstance().getFileStore().getFile(certificate.getFileAlias());

        try {
            final ClientCertificateLoader pkcs12Loader = sslManager.getPkcs12Loader();
            // For host example.com and port 443 the purpose is "connect to example.com:443", which
            // the loader embeds in its password prompt.
            final String purpose = "connect to " + host + ":" + port;
            final Collection<ActualCertificate> certificateList = pkcs12Loader.loadCertificates(sslCertificateFile, certificate.getName(), purpose);
            // Null means the loader's password request returned null, so nothing is imported from
            // this file.
            if (certificateList == null) {
                return false;
            }

            // All certificates read from the file are imported, each under its own alias and
            // protected by the same keyPassword.
            for (final ActualCertificate actualCertificate : certificateList) {
                importCertificate(keyStore, keyPassword, actualCertificate);
            }

            return true;
        } catch (PKCS12CertificateLoaderException e) {
            // Loader failures are reported by message only and give false, with nothing imported
            // from this file.
            CharlesContext.getInstance().error("Certificate Loader", e.getMessage());
            return false;
        }
    }

    private
    static void importCertificate(KeyStore keyStore, char[] keyPassword, ActualCertificate actualCertificate) throws KeyStoreException {
        // Find next available alias
        int index = 1;
        // Aliases are probed from "1" upward, so with "1" and "2" present the new entry gets "3";
        // reusing an alias would overwrite an earlier import.
        while (keyStore.containsAlias(index + "")) {
            ++index;
        }
        final String alias = index + "";
        keyStore.setCertificateEntry(alias, actualCertificate.getCertificate());
        // Per the KeyStore contract, setKeyEntry overrides the certificate entry just made under
        // the same alias, leaving a key entry that holds the key, its keyPassword protection and
        // the full chain.
        keyStore.setKeyEntry(alias, actualCertificate.getKey(), keyPassword, actualCertificate.getCertificateChain());
    }

}
