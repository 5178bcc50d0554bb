package com.xk72.charles.security;

/**
 * Keeps passwords by what they open.
 */
public interface PasswordStore {

    char[] getPassword(String purpose);

    void setPassword(String purpose, char[] password);

    void removePassword(String purpose);
}
