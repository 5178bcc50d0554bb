/*
 * Supplies the secure store password without prompting, from a fixed environment variable or, when
 * that is unset, the system property of the same name. Only ASK mode on the first attempt is
 * served; any other mode or any retry throws PasswordAuthenticatorException, and supportsMode
 * reports the same single mode.
 */
package com.xk72.charles;

import com.xk72.charles.security.PasswordAuthenticator;
import com.xk72.charles.security.PasswordAuthenticator.Mode;
import com.xk72.charles.security.PasswordAuthenticatorException;
import com.xk72.charles.security.PasswordCredentials;
import com.xk72.charles.security.PasswordPrompt;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.Nullable;

final class EnvPasswordAuthenticator implements PasswordAuthenticator {

    @Override
    @SneakyThrows
    public final @Nullable PasswordCredentials requestPassword(String reason, PasswordAuthenticator.Mode mode, int attempt, PasswordPrompt prompt) {
        // The checked PasswordAuthenticatorException escapes through @SneakyThrows rather than a
        // throws clause.
        if (mode != PasswordAuthenticator.Mode.ASK) {
            throw new PasswordAuthenticatorException("Unsupported mode: " + mode);
        } else if (attempt != 0) {
            throw new PasswordAuthenticatorException("Multiple attempts are not supported");
        } else {
            // An empty environment variable still wins; the system property is read only when the
            // variable is absent altogether.
            String password = System.getenv("CHARLES_SECURE_STORE_PASSWORD");
            if (password == null) {
                password = System.getProperty("CHARLES_SECURE_STORE_PASSWORD");
            }

            // Null tells the caller no password is available; a set value is handed over as a new
            // char array.
            return password != null?new PasswordCredentials(password.toCharArray(), false, false, false):null;
        }
    }

    @Override
    public final boolean supportsMode(PasswordAuthenticator.Mode mode) {
        return mode == PasswordAuthenticator.Mode.ASK;
    }
}
