package com.xk72.charles.command;

/**
 * A password that does not open the file or the store.
 */
public class InvalidPasswordCommandException extends CommandException {
    private static final long serialVersionUID = 1L;

    public InvalidPasswordCommandException(String message) {
        super(message);
    }
}
