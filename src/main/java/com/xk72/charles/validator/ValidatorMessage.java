package com.xk72.charles.validator;

import java.io.Serializable;

/**
 * An error or warning that a validator reported for a transaction, with where it points in the
 * body when it says.
 */
public class ValidatorMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {
        ERROR, WARNING
    }

    private final Type type;
    private Integer line;
    private Integer col;
    private String message;
    private String messageId;
    private String explanation;
    private String source;
    private String context;

    public ValidatorMessage(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public Integer getLine() {
        return line;
    }

    public void setLine(Integer line) {
        this.line = line;
    }

    public Integer getCol() {
        return col;
    }

    public void setCol(Integer col) {
        this.col = col;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setContext(String context) {
        this.context = context;
    }

    /**
     * The message as the results tree shows it.
     */
    @Override
    public String toString() {
        return message;
    }
}
