package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.security.PasswordStore;
import com.xk72.charles.ssl.SslManager;
import com.xk72.charles.store.FileStore;
import com.xk72.charles.store.MemoryPasswordStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The running program: its configuration and the services it started. The last one made is
 * the one getInstance returns. Without a window, it answers on the console: errors to standard
 * error, the rest to standard output, and a question with its first choice.
 */
public class CharlesContext {
    static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.CharlesContext");

    private static CharlesContext instance;

    private CharlesConfiguration configuration = new CharlesConfiguration();
    private ProxyManager proxyManager;
    private SslManager sslManager;
    private FileManager fileManager;
    private final PasswordStore passwordStore = new MemoryPasswordStore();
    private String currentProfile = "default";

    public CharlesContext() {
        instance = this;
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

    void setConfiguration(CharlesConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Writes the configuration to its file.
     */
    public void saveConfig() {
        ConfigurationStore.saveConfiguration(configuration);
    }

    public ProxyManager getProxyManager() {
        return proxyManager;
    }

    void setProxyManager(ProxyManager proxyManager) {
        this.proxyManager = proxyManager;
    }

    public SslManager getSSLManager() {
        return sslManager;
    }

    void setSSLManager(SslManager sslManager) {
        this.sslManager = sslManager;
    }

    /**
     * The passwords given while the program runs.
     */
    public PasswordStore getPasswordStore() {
        return passwordStore;
    }

    /**
     * The files kept in the "files" directory of the data directory.
     */
    public FileStore getFileStore() {
        return new FileStore(new File(ConfigurationStore.dataDirectory(), "files"));
    }

    /**
     * Reads and saves sessions; made on first use.
     */
    public FileManager getFileManager() {
        if (fileManager == null) {
            fileManager = new SessionLoader();
        }
        return fileManager;
    }

    /**
     * The names of the saved profiles, "default" first.
     */
    public List<String> getProfiles() {
        return ConfigurationStore.listProfiles();
    }

    public String getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Saves the configuration as a new profile.
     */
    public void createProfile(String name) {
        ConfigurationStore.saveProfile(configuration, name, false);
    }

    /**
     * Keeps the configuration in the current profile, then takes the sections of the named one.
     */
    public void restoreProfile(String name) throws IOException {
        ConfigurationStore.saveProfile(configuration, currentProfile, true);
        ConfigurationStore.importProfile(name, configuration);
        currentProfile = name;
        saveConfig();
    }

    public void renameProfile(String oldName, String newName) throws IOException {
        ConfigurationStore.renameProfile(oldName, newName);
        if (oldName.equals(currentProfile)) {
            currentProfile = newName;
        }
    }

    public void deleteProfile(String name) throws IOException {
        ConfigurationStore.deleteProfile(name);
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

    public void error(String message) {
        error(null, message, null);
    }

    public void error(String title, String message) {
        error(title, message, null);
    }

    public void error(String message, Throwable e) {
        error(null, message, e);
    }

    public void error(String title, String message, Throwable e) {
        System.err.println((title != null ? title + ": " : "") + message);
        if (e != null) {
            logger.warn(message, e);
        }
    }

    public void info(String message) {
        System.out.println(message);
    }

    public void status(String message) {
        System.out.println(message);
    }

    /**
     * Shows the question and answers with the initial choice.
     *
     * @return the index of the initial choice among the options
     */
    public int options(String title, String message, String detail, int messageType, String[] options, String initial) {
        System.out.println(title + ": " + message);
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(initial)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Stops the proxy and ends the program with the code.
     *
     * @param confirm whether to ask first, which only a window can do
     * @return false when the program goes on
     */
    public boolean exit(int code, boolean confirm) {
        if (proxyManager != null) {
            proxyManager.stop();
        }
        System.exit(code);
        return true;
    }
}
