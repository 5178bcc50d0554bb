/*
 * Locates and persists the application's configuration and its named profiles on disk. Path
 * helpers choose a data directory and a config file from the charles.data and charles.config
 * system properties, then from OS-specific defaults, replacing a leading ~ with the user's home.
 * loadConfiguration falls back from the user config file to a local charles.config and then to
 * legacy properties, making one backup per version. saveConfiguration always writes to the first
 * candidate path. Profiles live as <name>.cfg.xml files in a profiles folder under the data
 * directory and are written as exports of selected configuration sections.
 */
package com.xk72.charles;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ConfigurationImportExport;
import com.xk72.util.FileUtils;
import com.xk72.util.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigurationStore {

    /**
     * Logs under the category named here rather than this class's own name, so log settings for
     * that category govern these messages.
     */
    private static final Logger log = LoggerFactory.getLogger("com.xk72.charles.ConfigurationManager");

    // Cache the return value so we do not have to compute it every time
    private static String cachedDataDir;

    /**
     * Profiles are kept in a profiles folder inside the data directory; calling this resolves and
     * caches the data directory if that has not happened yet.
     */
    private static File profilesDir() {
        return new File(new File(ConfigurationStore.dataDirectory()), "profiles");
    }

    private static File profileFile(String name) {
        // A null name maps to default.cfg.xml; any other name goes through NameUtils.sanitizeName
        // before the .cfg.xml suffix is added, and listProfiles reverses that with desanitizeName.
        return name == null ? new File(profilesDir(), "default.cfg.xml") : new File(profilesDir(), com.xk72.util.NameUtils.sanitizeName(name, false) + ".cfg.xml");
    }

    /**
     * Reports an error if the given directory cannot be written to.
     *
     * @param path the path to check
     */
    private static void ensureWritable(String path) {
        File f = new File(path);
        if (!FileUtils.isWritableDirectory(f)) {
            // The problem is only reported through the context's error method; dataDirectory still
            // caches and returns the path.
            CharlesContext.getInstance().error(
                    "Error Accessing Application Data",
                    "Unable to write to " + path + "\n\n" +
                            "Check that Charles has write permissions to this directory.  Various features in Charles such as Profile management and SSL Proxying will not work correctly.");
        }
    }

    public static String dataDirectory() {
        // Resolution and the write check happen once per run; later calls return the cached path
        // even if the property or environment changes.
        if (cachedDataDir == null) {
            cachedDataDir = resolveDataDirectory();
            ensureWritable(cachedDataDir);
        }
        return cachedDataDir;
    }

    private static String resolveDataDirectory() {
        // An explicit charles.data system property wins on every platform, e.g.
        // -Dcharles.data=~/cd becomes <user.home>/cd.
        if (System.getProperty("charles.data") != null) {
            return expandHomeDir(System.getProperty("charles.data"));
        } else if (AMFRPC.isWindows()) {
            // On Windows without APPDATA this branch falls through to the ~/.charles default at
            // the end.
            String appData = System.getenv("APPDATA");
            if (appData != null) {
                return appData + "\\Charles\\data";
            }
        } else if (AMFRPC.isMacOSX()) {
            return expandHomeDir("~/Library/Application Support/Charles/");
        }
        return expandHomeDir("~/.charles");
    }

    public static String systemDataDirectory() {
        // Machine-wide data location, as opposed to the per-user dataDirectory; ALLUSERSAPPDATA is
        // tried before ALLUSERSPROFILE.
        if (AMFRPC.isWindows()){
            String path = System.getenv("ALLUSERSAPPDATA");
            if (path == null) {
                path = System.getenv("ALLUSERSPROFILE");
            }
            if (path != null) {
                return path + "\\Charles\\data";
            }
        } else if (AMFRPC.isLinux()) {
            return "/etc/charles";
        } else if (AMFRPC.isMacOSX()) {
            return "/Library/Application Support/Charles/";
        }
        // Reached on Windows when neither variable is set and on any platform not matched above,
        // so callers must handle null.
        return null;
    }

    /**
     * Returns the config file path.
     *
     * If <code>readMode</code> is enabled, the first candidate path that exists is returned; otherwise, or if none
     * of them exists, the first candidate path is returned.
     *
     * @param readMode read mode
     * @return config path
     */
    private static String findConfigPath(boolean readMode) {
        List<String> paths = configPathCandidates();
        if (readMode) {
            for (String path : paths) {
                if (new File(path).exists()) {
                    return path;
                }
            }
        }
        // The list is never empty, because either the charles.config path or ~/.charles.config is
        // always added, so index 0 exists; in write mode the highest-priority location is used
        // even when a lower one holds the file that was read.
        return paths.get(0);
    }

    @SuppressWarnings("Duplicates")
    private static List<String> configPathCandidates() {
        List<String> paths = new ArrayList<String>();
        // List order is priority: with charles.config set it is the only candidate; on macOS
        // without it the order is ~/Library/Preferences/..., then /Library/Preferences/..., then
        // ~/.charles.config.
        if (System.getProperty("charles.config") != null) {
            paths.add(expandHomeDir(System.getProperty("charles.config")));
        } else {
            if (AMFRPC.isWindows()) {
                String appData = System.getenv("APPDATA");
                if (appData != null) {
                    paths.add(appData + "\\Charles\\charles.config");
                }
            } else if (AMFRPC.isMacOSX()) {
                paths.add(expandHomeDir("~/Library/Preferences/com.xk72.charles.config"));
                // This entry has no leading ~, so expandHomeDir leaves it as the machine-wide
                // preferences path.
                paths.add(expandHomeDir("/Library/Preferences/com.xk72.charles.config"));
            }
            paths.add(expandHomeDir("~/.charles.config"));
        }
        return paths;
    }

    private static String expandHomeDir(String path) {
        // Only a leading ~ is replaced, by the user.home property; e.g. ~/.charles with user.home
        // /home/a gives /home/a/.charles, and other paths pass through unchanged.
        return path.startsWith("~") ? System.getProperty("user.home") + path.substring(1) : path;
    }

    /**
     * Returns null both when the file is missing and when reading or casting fails, so callers
     * treat an unreadable file like an absent one; only the second case is logged.
     */
    private static CharlesConfiguration loadConfigurationFile(File file) {
        try {
            return (CharlesConfiguration) XmlSerializer.readXml(file);
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            log.warn("Error loading charles XML configuration", e);
            return null;
        }
    }

    // serialization

    static void saveConfiguration(CharlesConfiguration config) {
        // Write mode, so the target is always the first candidate path.
        File file = new File(findConfigPath(false));
        if (log.isDebugEnabled()) {
            log.debug("Saving: {}", file.getAbsolutePath());
        }
        try {
            // A ConfigurationWriter for config is handed to FileUtils.writeAtomically; any failure
            // is logged and rethrown to the caller.
            FileUtils.writeAtomically(file, new ConfigurationWriter(config));
        } catch (Exception e) {
            log.warn("Failed to save Charles configuration: " + e, e);
            throw e;
        }
    }

    static void saveProfile(CharlesConfiguration config, final String name, final boolean overwrite) {
        try {
            File file = profileFile(name);
            // With overwrite false, an existing profile file aborts the save before anything is
            // written.
            if (!overwrite && file.exists()) {
                throw new IOException("Not permitted to overwrite existing profile " + name);
            }

            try {
                FileUtils.writeAtomically(profileFile(name), new ProfileWriter(config));
            } catch (Exception e) {
                log.warn("Failed to save Charles profile - " + name + ": " + e, e);
                throw e;
            }
        } catch (Throwable t) {
            // sneakyThrow lets the IOException above and any write failure escape without this
            // method declaring checked exceptions.
            throw sneakyThrow(t);
        }
    }

    private static ConfigurationImportExport.CharlesExport createExport(CharlesConfiguration config) {
        ConfigurationImportExport.CharlesExport export = new ConfigurationImportExport.CharlesExport();
        ConfigurationImportExport.exportConfiguration(config, export, Arrays.asList(ConfigurationImportExport.getInstance().getAllIds()));
        // Every registered section id is exported first, then the startup, user interface and gist
        // integration settings are cleared, so a saved profile does not carry them.
        export.setStartupConfiguration(null);
        export.setUserInterfaceConfiguration(null);
        export.setGistIntegrationConfiguration(null);
        return export;
    }

    // deserialization

    static CharlesConfiguration loadConfiguration() {
        // Read mode picks the first candidate that exists, or the first candidate if none exists.
        final String configPath = findConfigPath(true);
        if (log.isDebugEnabled()) {
            log.debug("Loading: {}", new File(configPath).getAbsolutePath());
        }

        CharlesConfiguration config;
        if ((config = loadConfigurationFile(new File(configPath))) != null) {
            // Check if the current configuration has already been backed up for this version
            final File prodPropsFile = new File(configPath);
            final File backupDir = new File(dataDirectory(), "backup");
            // The backup name includes the running version name, so a copy is made once per
            // version, e.g. backup/charles-<version>-backup.config; a failed copy is only logged
            // and loading continues.
            final File vfile = new File(backupDir, "charles-" + CharlesContext.getInstance().getVersionName() + "-backup.config");
            if (!vfile.exists()) {
                vfile.getParentFile().mkdirs();
                try {
                    FileUtils.copyFile(prodPropsFile, vfile);
                } catch (IOException e) {
                    log.warn("Failed to backup config file: " + e, e);
                }
            }
        }

        if (config == null) {
            // Second fallback: a charles.config file resolved against the working directory.
            config = loadConfigurationFile(new File("charles.config"));
        }

        if (config == null) {
            // Last fallback: a fresh configuration seeded from a legacy properties file, named by
            // the charles.properties system property or defaulting to charles.properties.
            config = new CharlesConfiguration();
            String propFileName = System.getProperty("charles.properties");
            if (propFileName == null) {
                propFileName = "charles.properties";
            }

            Properties props = new Properties();
            try {
                props.load(new FileInputStream(propFileName));
                config.loadLegacyProperties(props);
            } catch (FileNotFoundException e) {
                // a missing legacy properties file is ignored
            } catch (IOException e) {
                log.warn("Error loading old charles.properties file", e);
            }
        }

        // init runs on whichever source produced the configuration, including the fresh one.
        config.init();
        return config;
    }

    static void importProfile(String name, CharlesConfiguration config) throws FileNotFoundException {
        File file;
        // Only a regular file counts; a missing path or a directory produces FileNotFoundException
        // with the absolute path.
        if ((file = profileFile(name)).isFile()) {
            ConfigurationImportExport importExport = ConfigurationImportExport.getInstance();
            ConfigurationImportExport.CharlesExport export;

            // Only the section ids present in the export read from the file are imported into the
            // given configuration.
            ConfigurationImportExport.importConfiguration(export = importExport.readExport(file), config, importExport.getIds(export));
        } else {
            throw new FileNotFoundException("Unable to find profile file: " + file.getAbsolutePath());
        }
    }

    static void deleteProfile(String name) throws IOException {
        // A null name or the literal name default is refused; default is the reserved first entry
        // of listProfiles.
        if (name != null && !"default".equals(name)) {
            // File.delete returning false, including for a profile that does not exist, becomes an
            // IOException.
            if (!profileFile(name).delete()) {
                throw new IOException("Failed to delete " + name);
            }
        } else {
            throw new IOException("Cannot delete the default profile");
        }
    }

    static void renameProfile(String oldName, String newName) throws IOException {
        if (oldName != null && !"default".equals(oldName)) {
            if (newName != null && !"default".equals(newName)) {
                File target;
                // An existing target is refused rather than replaced; otherwise File.renameTo
                // moves the old file, and a false result is reported as an IOException.
                if ((target = profileFile(newName)).exists()) {
                    throw new IOException("Failed to rename " + oldName + " as a profile with name " + newName + " already exists.");
                } else if (!profileFile(oldName).renameTo(target)) {
                    throw new IOException("Failed to rename " + oldName);
                }
            } else {
                throw new IOException("Cannot rename the default profile");
            }
        } else {
            throw new IOException("Cannot rename the default profile");
        }
    }

    static List<String> listProfiles() {
        File dir;
        // A missing profiles folder yields an empty array, so the result is then just default.
        File[] files = (dir = profilesDir()).isDirectory() ? dir.listFiles(new ConfigFileFilter()) : new File[0];
        List<String> profiles;
        (profiles = new ArrayList<String>()).add("default");

        // Each name loses its 8-character .cfg.xml suffix and is desanitized, e.g. work.cfg.xml
        // becomes work; default.cfg.xml is excluded by ConfigFileFilter, so default appears once.
        for (File file : files) {
            // strip the ".cfg.xml" suffix
            profiles.add(com.xk72.util.NameUtils.desanitizeName(file.getName().substring(0, file.getName().length() - 8)));
        }

        return profiles;
    }

    // rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // declared return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Writes the sections of the configuration that a profile keeps, as an export.
     */
    private static final class ProfileWriter implements FileUtils.AtomicWriter {
        private final CharlesConfiguration config;

        ProfileWriter(CharlesConfiguration config) {
            this.config = config;
        }

        @Override
        public void write(OutputStream out) throws IOException {
            // createExport runs here, during writeAtomically's call to write, so the profile
            // reflects the configuration at write time rather than when the writer was built.
            XmlSerializer.writeXml(out, createExport(config));
        }
    }
}
