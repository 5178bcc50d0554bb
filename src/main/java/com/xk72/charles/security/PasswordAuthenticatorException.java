package com.xk72.charles.security;

/**
 * A password could not be asked for.
 */
public class PasswordAuthenticatorException extends Exception {

    public PasswordAuthenticatorException(String message) {
        super(message);
    }
}
