package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;

/**
 * The running program: its configuration and the services it started. The first one made is
 * the one getInstance returns.
 */
public class CharlesContext {
    private static CharlesContext instance;

    private final CharlesConfiguration configuration = new CharlesConfiguration();

    public CharlesContext() {
        if (instance == null) {
            instance = this;
        }
    }

    /**
     * The context of the program, or null before one is made.
     */
    public static CharlesContext getInstance() {
        return instance;
    }

    public CharlesConfiguration getConfiguration() {
        return configuration;
    }
}
