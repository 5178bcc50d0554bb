/*
 * Opens a PKCS12 file as a KeyStore and turns its entries into ActualCertificate values, using one
 * password both to unlock the file and to recover each private key. readCertificates walks the
 * aliases in the KeyStore's enumeration order and skips those the AliasFilter rejects. It keeps
 * only entries that have both a key and a certificate chain.
 */
package com.xk72.charles.ssl;

import com.xk72.certificate.ActualCertificate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

final class Pkcs12Reader {
    public static List<ActualCertificate> readCertificates(File certificateFile, char[] storePassword) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // A filter that accepts every alias.
        return readCertificates(certificateFile, storePassword, alias -> true);
    }

    public static List<ActualCertificate> readCertificates(File certificateFile, char[] storePassword, AliasFilter aliasFilter) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        final List<ActualCertificate> certificateList = new ArrayList<ActualCertificate>();

        final KeyStore keyStore = openKeyStore(certificateFile, storePassword);
        final Enumeration<String> aliasEnumeration = keyStore.aliases();
        while (aliasEnumeration.hasMoreElements()) {
            final String alias = aliasEnumeration.nextElement();
            if (aliasFilter.accept(alias)) {
                final Certificate certificate = keyStore.getCertificate(alias);
                final Certificate[] chain = keyStore.getCertificateChain(alias);
                // The store password is reused as the key password; a key protected by a different
                // password throws UnrecoverableKeyException.
                final Key key = keyStore.getKey(alias, storePassword);
                // Entries holding only a certificate, with no key or chain, are skipped, so the
                // returned list may be empty.
                if (chain != null && key != null) {
                    certificateList.add(new ActualCertificate(alias, certificate, key, chain));
                }
            }
        }

        return certificateList;
    }

    public static KeyStore openKeyStore(File certificateFile, char[] storePassword) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // try-with-resources closes the file stream even when load fails, for example on a wrong
        // password.
        try (final InputStream inputStream = new BufferedInputStream(new FileInputStream(certificateFile))) {

            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(inputStream, storePassword);

            return keyStore;
        }
    }

}
