package com.xk72.charles.config;

import java.util.logging.Level;

/**
 * What the program does as it starts: the level it logs at.
 */
public class StartupConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;

    private Level loggingLevel;

    /**
     * The level, or null to leave logging as it is.
     */
    public Level getLoggingLevel() {
        return loggingLevel;
    }

    public void setLoggingLevel(Level loggingLevel) {
        final Level old = this.loggingLevel;
        this.loggingLevel = loggingLevel;
        firePropertyChange("loggingLevel", old, loggingLevel);
    }
}
