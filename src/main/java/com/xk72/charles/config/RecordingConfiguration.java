/*
 * Holds the recording limits and two host lists. init runs the inherited setup, then makes sure
 * both lists and their inner pattern lists exist. The setters assign values as given and fire no
 * change events.
 */
package com.xk72.charles.config;

/**
 * Limits on what is recorded: the size of a body in megabytes (0 for none), the number of
 * transactions and of WebSocket messages in a transaction (-1 for none); and the hosts that are
 * recorded or ignored.
 */
public class RecordingConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0, which means bodies have no size limit.
     */
    private int limit;
    private int maxTransactions;
    /**
     * Defaults to -1, so the number of WebSocket messages is unlimited until it is set.
     */
    private int maxWebSocketMessages = -1;
    private LocationPatternConfiguration recordHosts = new LocationPatternConfiguration();
    private LocationPatternConfiguration ignoreHosts = new LocationPatternConfiguration();

    @Override
    public void init(CharlesConfiguration context) {
        super.init(context);
        if (recordHosts == null) {
            recordHosts = new LocationPatternConfiguration();
        }
        if (ignoreHosts == null) {
            ignoreHosts = new LocationPatternConfiguration();
        }
        // Both lists are non-null here, so calling init on them cannot throw.
        recordHosts.init();
        ignoreHosts.init();
    }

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

    public LocationPatternConfiguration getRecordHosts() {
        return recordHosts;
    }

    /**
     * Accepts any object, including null. A null list stays null until the next init replaces it
     * with an empty one.
     */
    public void setRecordHosts(LocationPatternConfiguration recordHosts) {
        this.recordHosts = recordHosts;
    }

    public LocationPatternConfiguration getIgnoreHosts() {
        return ignoreHosts;
    }

    /**
     * Same as setRecordHosts: a null list is replaced only by the next init.
     */
    public void setIgnoreHosts(LocationPatternConfiguration ignoreHosts) {
        this.ignoreHosts = ignoreHosts;
    }
}
