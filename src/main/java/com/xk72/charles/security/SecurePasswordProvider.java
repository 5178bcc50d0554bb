package com.xk72.charles.security;

/**
 * Answers password requests from the password store first, and otherwise asks another
 * authenticator, keeping the passwords the user asked to have remembered. After a wrong password
 * the stored one is forgotten and the authenticator is asked.
 */
public final class SecurePasswordProvider implements PasswordAuthenticator {

    private final PasswordStore store;
    private final PasswordAuthenticator authenticator;

    public SecurePasswordProvider(PasswordStore store, PasswordAuthenticator authenticator) {
        this.store = store;
        this.authenticator = authenticator;
    }

    /**
     * Nothing is read ahead: the store is asked at each request.
     */
    public void initialize() {
    }

    @Override
    public PasswordCredentials requestPassword(String purpose, Mode mode, int failedAttempts, PasswordPrompt prompt)
            throws PasswordAuthenticatorException {
        if (failedAttempts > 0) {
            store.removePassword(purpose);
        } else if (mode == Mode.ASK) {
            final char[] stored = store.getPassword(purpose);
            if (stored != null) {
                return new PasswordCredentials(stored, true, true, true);
            }
        }
        final PasswordCredentials credentials = authenticator.requestPassword(purpose, mode, failedAttempts, prompt);
        if (credentials != null && credentials.isRemember()) {
            store.setPassword(purpose, credentials.getPassword());
        }
        return credentials;
    }

    @Override
    public boolean supportsMode(Mode mode) {
        return authenticator.supportsMode(mode);
    }
}
