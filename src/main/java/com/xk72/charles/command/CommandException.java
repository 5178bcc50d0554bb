package com.xk72.charles.command;

/**
 * A command that could not do its work; the message tells the user why.
 */
public class CommandException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandException(String message) {
        super(message);
    }
}
