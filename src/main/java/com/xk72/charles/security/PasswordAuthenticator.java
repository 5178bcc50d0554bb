package com.xk72.charles.security;

/**
 * Asks for a password, for a purpose such as opening a certificate file or the secure store.
 */
public interface PasswordAuthenticator {

    /**
     * Whether the password is asked for something that exists, or chosen for something new.
     */
    enum Mode {
        ASK, CREATE
    }

    /**
     * @param purpose what the password opens, such as a file path
     * @param failedAttempts how many passwords given for it so far were wrong
     * @return the password, or null when none is given
     */
    PasswordCredentials requestPassword(String purpose, Mode mode, int failedAttempts, PasswordPrompt prompt) throws PasswordAuthenticatorException;

    boolean supportsMode(Mode mode);

    /**
     * Where prompts are made: {@code prompts().newPrompt().title(…).message(…)}.
     */
    static PasswordPrompt.Factory prompts() {
        return PasswordPrompt::new;
    }
}
