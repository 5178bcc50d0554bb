package com.xk72.charles.security;

/**
 * A password given in advance, such as on the command line: it is the answer to the first
 * request, and cannot be retried.
 */
public final class Password implements PasswordAuthenticator {

    private final char[] password;

    public Password(char[] password) {
        this.password = password;
    }

    @Override
    public PasswordCredentials requestPassword(String purpose, Mode mode, int failedAttempts, PasswordPrompt prompt) {
        return failedAttempts == 0 ? new PasswordCredentials(password.clone(), false, false, false) : null;
    }

    @Override
    public boolean supportsMode(Mode mode) {
        return true;
    }
}
