/*
 * Holds passwords by purpose in a map guarded by the instance lock. Each get and set clones the
 * array, so a caller that clears its own copy does not change the stored one.
 */
package com.xk72.charles.store;

import com.xk72.charles.security.PasswordStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps passwords in memory for as long as the program runs.
 */
public final class MemoryPasswordStore implements PasswordStore {

    private final Map<String, char[]> passwords = new HashMap<>();

    @Override
    public synchronized char[] getPassword(String purpose) {
        final char[] password = passwords.get(purpose);
        return password == null ? null : password.clone();
    }

    @Override
    public synchronized void setPassword(String purpose, char[] password) {
        passwords.put(purpose, password.clone());
    }

    @Override
    public synchronized void removePassword(String purpose) {
        // Removing a purpose that has no password does nothing.
        passwords.remove(purpose);
    }
}
