package com.xk72.charles.security;

/**
 * What the user is told when asked for a password.
 */
public final class PasswordPrompt {

    /**
     * Makes new prompts.
     */
    public interface Factory {
        PasswordPrompt newPrompt();
    }

    private String title;
    private String message;
    private boolean rememberable;

    public PasswordPrompt title(String title) {
        this.title = title;
        return this;
    }

    public PasswordPrompt message(String message) {
        this.message = message;
        return this;
    }

    /**
     * Lets the user choose to have the password remembered.
     */
    public PasswordPrompt rememberable() {
        this.rememberable = true;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRememberable() {
        return rememberable;
    }
}
