package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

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

    /**
     * The version of the program, as the build wrote it into version.properties.
     */
    public String getVersionName() {
        final Properties properties = new Properties();
        try (InputStream in = CharlesContext.class.getResourceAsStream("version.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            // no version known
        }
        return properties.getProperty("version", "unknown");
    }
}
