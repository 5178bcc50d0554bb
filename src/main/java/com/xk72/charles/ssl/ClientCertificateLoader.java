/*
 * Loads certificates with private keys from a password-protected PKCS12 file, asking for the
 * password through a PasswordAuthenticator and retrying after wrong passwords. The constructor
 * wraps the supplied authenticator in a SecurePasswordProvider over a new MemoryPasswordStore.
 * loadCertificates then alternates password requests with Pkcs12Reader reads until keys are read,
 * a retry is refused, or the request returns null. Failures reach callers as
 * PKCS12CertificateLoaderException.
 */
package com.xk72.charles.ssl;

import com.xk72.certificate.ActualCertificate;
import com.xk72.charles.security.PasswordAuthenticator;
import com.xk72.charles.security.PasswordAuthenticator.Mode;
import com.xk72.charles.security.PasswordAuthenticatorException;
import com.xk72.charles.security.PasswordCredentials;
import com.xk72.charles.security.SecurePasswordProvider;
import com.xk72.charles.store.MemoryPasswordStore;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.UnrecoverableKeyException;
import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public final class ClientCertificateLoader {
    private final PasswordAuthenticator passwordAuthenticator;

    /**
     * The provider is initialized before it is stored, so every password request from
     * loadCertificates goes through the wrapper rather than the given authenticator.
     */
    public ClientCertificateLoader(PasswordAuthenticator passwordAuthenticator) {
        final SecurePasswordProvider securePasswordProvider = new SecurePasswordProvider(new MemoryPasswordStore(), passwordAuthenticator);
        securePasswordProvider.initialize();
        this.passwordAuthenticator = securePasswordProvider;
    }

    public
    Collection<ActualCertificate> loadCertificates(File certificateFile, String purpose) throws PKCS12CertificateLoaderException {
        // The file's own name is used as the certificate name shown in the prompt.
        return loadCertificates(certificateFile, certificateFile.getName(), purpose);
    }

    @Nullable
    public
    Collection<ActualCertificate> loadCertificates(File certificateFile, String certificateName, String purpose) throws PKCS12CertificateLoaderException {
        // Both checks run before any prompt, so a missing file or an authenticator that cannot ask
        // fails without asking for a password.
        if (!certificateFile.exists()) {
            throw new PKCS12CertificateLoaderException("The certificate file doesn't exist: " + certificateFile);
        }

        if (!passwordAuthenticator.supportsMode(Mode.ASK)) {
            throw new PKCS12CertificateLoaderException("Cannot ask for passwords");
        }

        try {
            // Ask the user for the password (if necessary)
            final String serverString = "Charles is trying to use " + purpose + ". Please enter the password for the certificate \"" + certificateName + "\"";
            int failureCount = 0;
            // The first request passes failure count 0 and each retry after a wrong password
            // increments it first, so the third prompt carries 2.
            @Nullable PasswordCredentials passwordResult = passwordAuthenticator.requestPassword(certificateFile.getAbsolutePath(), Mode.ASK, 0, PasswordAuthenticator.prompts().newPrompt().title("SSL Certificate Password").message(serverString));
            while (passwordResult != null) {
                // An empty password is passed to the reader as null rather than as a zero-length
                // array.
                final char[] password = passwordResult.getPassword().length != 0 ? passwordResult.getPassword() : null;
                try {
                    final List<ActualCertificate> certificateList = Pkcs12Reader.readCertificates(certificateFile, password);
                    // A file that opens but holds no entry with both a key and a chain is an
                    // error, not a wrong password.
                    if (certificateList.isEmpty()) {
                        throw new PKCS12CertificateLoaderException("No appropriate certificates with keys were found: " + certificateFile);
                    }
                    return certificateList;
                } catch (IOException e) {
                    // An IOException caused by a security or arithmetic failure is treated like a wrong password
                    if (e.getCause() == null || !(e.getCause() instanceof GeneralSecurityException || e.getCause() instanceof ArithmeticException)) {
                        throw e;
                    }
                } catch (UnrecoverableKeyException ignored) {
                }
                // Reaching this point means the password was judged wrong; canRetry on the answer
                // decides whether another prompt follows or the load fails.
                if (!passwordResult.canRetry()) {
                    throw new PKCS12CertificateLoaderException("Incorrect certificate password");
                }
                passwordResult = passwordAuthenticator.requestPassword(certificateFile.getAbsolutePath(), Mode.ASK, ++failureCount, PasswordAuthenticator.prompts().newPrompt().title("SSL Certificate Password").message(serverString));
            }
            // A null answer to a password request ends the loop with null, which installFromFile
            // treats as nothing to install.
            return null;
        } catch (GeneralSecurityException e) {
            throw new PKCS12CertificateLoaderException("Failed to load certificate from file: " + certificateFile, e);
        } catch (IOException e) {
            throw new PKCS12CertificateLoaderException("Failed to load certificate from file: " + certificateFile, e);
        } catch (PasswordAuthenticatorException e) {
            throw new PKCS12CertificateLoaderException(e.getMessage(), e);
        }
    }
}
