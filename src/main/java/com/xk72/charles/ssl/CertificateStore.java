/*
 * Keeps client certificates and their private keys in a PKCS#12 file protected by one password,
 * and holds the loaded key store and a copy of that password in memory once unlocked. The state is
 * worked out on each call: whether the file exists, and whether a key store is loaded. Reading,
 * adding and removing a certificate each call unlock first, so the first of them asks the
 * authenticator for the password. Every change rewrites the whole file through save. Listeners are
 * told the new state after create, delete and a successful unlock, and are called without holding
 * the store's monitor.
 */
package com.xk72.charles.ssl;

import com.xk72.certificate.ActualCertificate;
import com.xk72.charles.security.PasswordAuthenticator;
import com.xk72.charles.security.PasswordAuthenticatorException;
import com.xk72.charles.security.PasswordCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The secure store of client certificates and their keys: a PKCS#12 file protected by a password.
 * It is locked until the password is given, which is asked for the first time a certificate is
 * needed.
 */
public final class CertificateStore {

    public enum CertificateStoreState {
        UNINITIALISED, LOCKED, UNLOCKED
    }

    private final File file;
    private final PasswordAuthenticator authenticator;
    /**
     * A copy-on-write list lets fireStateChanged walk the listeners without the monitor while
     * other threads add more.
     */
    private final List<CertificateStoreStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null means locked, because either the password has not been given yet or delete cleared it.
     */
    private KeyStore keyStore;
    /**
     * Opens both the file and every key entry: setKeyEntry and getKey are given this same
     * password.
     */
    private char[] password;

    public CertificateStore(File file, PasswordAuthenticator authenticator) {
        this.file = file;
        this.authenticator = authenticator;
    }

    public void addStateListener(CertificateStoreStateListener listener) {
        listeners.add(listener);
    }

    public synchronized CertificateStoreState getState() {
        if (!file.exists()) {
            return CertificateStoreState.UNINITIALISED;
        }
        return keyStore == null ? CertificateStoreState.LOCKED : CertificateStoreState.UNLOCKED;
    }

    /**
     * Creates an empty store protected by the password, and leaves it unlocked.
     */
    public void create(char[] password) throws CertificateStoreException {
        synchronized (this) {
            if (file.exists()) {
                throw new CertificateStoreException("The certificate store already exists");
            }
            try {
                keyStore = KeyStore.getInstance("PKCS12");
                // Loading with null sets up an empty key store, which must happen before entries
                // can be set or the store written.
                keyStore.load(null, null);
                // The store keeps its own copy, so it does not change when the caller changes its
                // array.
                this.password = password.clone();
                save();
            } catch (GeneralSecurityException | IOException e) {
                // A failed create must not report UNLOCKED, so the in-memory store is dropped: the
                // state is LOCKED if a file was partly written, and otherwise UNINITIALISED.
                keyStore = null;
                throw new CertificateStoreException("Failed to create the certificate store: " + e.getMessage(), e);
            }
        }
        fireStateChanged();
    }

    public void delete() {
        synchronized (this) {
            file.delete();
            // With both fields cleared, the next use goes through unlock and asks for a password
            // again.
            keyStore = null;
            password = null;
        }
        fireStateChanged();
    }

    /**
     * Opens the store with the password the authenticator gives, asking again after a wrong one
     * while the authenticator allows.
     */
    public void unlock() throws CertificateStoreException {
        synchronized (this) {
            if (getState() == CertificateStoreState.UNINITIALISED) {
                throw new CertificateStoreUninitialisedException("The certificate store has not been created");
            }
            // Already unlocked: this returns before fireStateChanged, so listeners hear nothing.
            if (keyStore != null) {
                return;
            }
            try {
                // The attempt number goes to the authenticator as failedAttempts. With
                // SecurePasswordProvider, attempt 0 may be answered from the password store. If
                // that stored password is wrong, attempt 1 removes it and asks its authenticator.
                // A Password given in advance answers null at attempt 1, which ends here as a
                // locked exception.
                for (int attempt = 0; ; attempt++) {
                    // The file's absolute path is the purpose, so any remembered password is kept
                    // under that path.
                    final PasswordCredentials credentials = authenticator.requestPassword(file.getAbsolutePath(), PasswordAuthenticator.Mode.ASK, attempt,
                            PasswordAuthenticator.prompts().newPrompt().title("Unlock Secure Store")
                                    .message("Please enter the password for the secure certificate store").rememberable());
                    if (credentials == null) {
                        throw new CertificateStoreLockedException("The certificate store is locked");
                    }
                    if (open(credentials.getPassword())) {
                        break;
                    }
                    if (!credentials.canRetry()) {
                        throw new CertificateStorePasswordException("Incorrect certificate store password");
                    }
                }
            } catch (PasswordAuthenticatorException e) {
                throw new CertificateStoreLockedException(e.getMessage());
            }
        }
        fireStateChanged();
    }

    /**
     * @return false when the password is wrong
     */
    private boolean open(char[] password) throws CertificateStoreException {
        // The fields are set only after load succeeds, so a wrong password leaves the store
        // locked.
        try (InputStream in = new FileInputStream(file)) {
            final KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            keyStore = store;
            this.password = password.clone();
            return true;
        } catch (IOException e) {
            // These causes are taken as a wrong password so that unlock can ask again. Other read
            // failures, such as a missing file, are thrown.
            if (e.getCause() instanceof GeneralSecurityException || e.getCause() instanceof ArithmeticException) {
                return false;
            }
            throw new CertificateStoreException("Failed to read the certificate store: " + e.getMessage(), e);
        } catch (GeneralSecurityException e) {
            throw new CertificateStoreException("Failed to read the certificate store: " + e.getMessage(), e);
        }
    }

    /**
     * This can block other callers while the password is asked for, because unlock runs inside
     * this synchronized method and the monitor is reentrant.
     */
    public synchronized ActualCertificate getCertificate(String alias) throws CertificateStoreException, IOException {
        unlock();
        try {
            if (!keyStore.containsAlias(alias)) {
                throw new CertificateStoreException("No certificate in the store for " + alias);
            }
            final Certificate[] chain = keyStore.getCertificateChain(alias);
            // The first entry of the chain is the certificate itself, and the key is read with the
            // store password.
            return new ActualCertificate(alias, chain[0], keyStore.getKey(alias, password), chain);
        } catch (GeneralSecurityException e) {
            throw new CertificateStoreException("Failed to read certificate " + alias + ": " + e.getMessage(), e);
        }
    }

    /**
     * Keeps the certificate and its key under a new alias.
     *
     * @return the certificate as stored, with that alias
     */
    public synchronized ActualCertificate addCertificate(ActualCertificate certificate) throws CertificateStoreException, IOException {
        unlock();
        // Each entry gets a fresh random alias, so the caller must keep the alias of the returned
        // certificate to find it again.
        final String alias = UUID.randomUUID().toString();
        try {
            keyStore.setKeyEntry(alias, certificate.getKey(), password, certificate.getCertificateChain());
            save();
        } catch (GeneralSecurityException e) {
            throw new CertificateStoreException("Failed to store the certificate: " + e.getMessage(), e);
        }
        return new ActualCertificate(alias, certificate.getCertificate(), certificate.getKey(), certificate.getCertificateChain());
    }

    public synchronized void removeCertificate(String alias) throws CertificateStoreException, IOException {
        unlock();
        try {
            keyStore.deleteEntry(alias);
            save();
        } catch (GeneralSecurityException e) {
            throw new CertificateStoreException("Failed to remove certificate " + alias + ": " + e.getMessage(), e);
        }
    }

    private void save() throws IOException, GeneralSecurityException {
        // The absolute file is used so that getParentFile is not null for a bare relative name.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, password);
        }
    }

    private void fireStateChanged() {
        // The state is read once, and each listener gets that same value.
        final CertificateStoreState state = getState();
        for (final CertificateStoreStateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }
}
