package com.xk72.charles.config;

/**
 * Limits on what is recorded: the size of a body in megabytes (0 for none), the number of
 * transactions and of WebSocket messages in a transaction (-1 for none).
 */
public class RecordingConfiguration {
    private int limit;
    private int maxTransactions;
    private int maxWebSocketMessages = -1;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getMaxTransactions() {
        return maxTransactions;
    }

    public void setMaxTransactions(int maxTransactions) {
        this.maxTransactions = maxTransactions;
    }

    public int getMaxWebSocketMessages() {
        return maxWebSocketMessages;
    }

    public void setMaxWebSocketMessages(int maxWebSocketMessages) {
        this.maxWebSocketMessages = maxWebSocketMessages;
    }
}
