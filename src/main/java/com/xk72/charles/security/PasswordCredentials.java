package com.xk72.charles.security;

/**
 * A password that was given, and what may be done with it.
 */
public final class PasswordCredentials {

    private final char[] password;
    private final boolean remember;
    private final boolean stored;
    private final boolean retry;

    /**
     * @param remember whether the user wants the password kept in the password store
     * @param stored whether the password came from the password store
     * @param retry whether another password may be asked for when this one is wrong
     */
    public PasswordCredentials(char[] password, boolean remember, boolean stored, boolean retry) {
        this.password = password;
        this.remember = remember;
        this.stored = stored;
        this.retry = retry;
    }

    public char[] getPassword() {
        return password;
    }

    public boolean isRemember() {
        return remember;
    }

    public boolean isStored() {
        return stored;
    }

    public boolean canRetry() {
        return retry;
    }
}
