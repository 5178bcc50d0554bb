/*
 * Turns a Firefox extension's proxy routing on and off by writing or deleting a "charles_port"
 * file in each Firefox profile that has the extension installed. Profiles come from a configured
 * path, or else from profiles.ini or a directory scan under the platform's Firefox folder, and are
 * kept only if they look like profiles and contain the extension. enable writes the ports and SSL
 * protocol list, sets the shared enabled flag, notifies listeners and starts a
 * MozillaProxyMonitor, which clears the flag if the port files vanish; disable deletes the files.
 */
package com.xk72.charles.mozilla;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Assists with enabling and disabling a generic extension that configures
 * Mozilla's proxy settings.
 */
public class MozillaProxySettings {
    private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.mozilla.MozillaProxySettings");

    /**
     * Read and written by MozillaProxyMonitor from its own thread as well as here.
     */
    static boolean enabled = false;
    /**
     * Source bean is the class object because every member here is static.
     */
    static PropertyChangeSupport changeSupport = new PropertyChangeSupport(MozillaProxySettings.class);

    /**
     * Set in startMonitor and reset by the monitor thread itself, via clearMonitor, when it exits.
     */
    private static MozillaProxyMonitor monitor;

    private MozillaProxySettings() {
        // uninstantiable
    }

    /**
     * Enable the plugin.
     *
     * @param port the port on which charles is running
     */
    public static void enable(int port, int sslPort, List<String> sslProtocols) {
        // Returns silently when there is neither a configured profile path nor a Firefox folder.
        if (!(CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getFirefoxProfilePath() != null || findFirefoxDir() != null)) {
            return;
        }

        if (!hasExtensionProfiles()) {
            // user has not yet installed extension
            return;
        }

        try {
            File[] profileDirs;
            if ((profileDirs = getPortFiles()) != null) {
                for (final File file : profileDirs) {
                    // Each port file gets two lines, e.g. "8888 8443" then "TLSv1.2,TLSv1.3";
                    // try-with-resources closes each writer before the next file.
                    try (final PrintWriter writer = new PrintWriter(new FileWriter(file))) {
                        writer.println(port + " " + sslPort);
                        writer.println(joinArgs(sslProtocols));
                    }
                }

                enabled = true;
                changeSupport.firePropertyChange("enabled", false, true);
                startMonitor();
            }
            else {
                // Handled by the catch below exactly like a write failure.
                throw new IOException("Cannot find installed Firefox extension");
            }
        }
        catch (IOException e) {
            // Any I/O failure, even after some port files were written, leaves the setting
            // disabled and notifies listeners.
            logger.warn("MozillaProxySettings failed: " + e, e);

            enabled = false;
            changeSupport.firePropertyChange("enabled", true, false);
        }
    }

    /**
     * Synchronized with clearMonitor so an exiting monitor and a new enable do not interleave over
     * the reference.
     */
    private static synchronized void startMonitor() {
        if (monitor == null) {
            monitor = new MozillaProxyMonitor();
            monitor.start();
        }
    }

    public synchronized static void clearMonitor() {
        monitor = null;
    }

    /**
     * Joins with commas and drops the trailing one, e.g. [TLSv1.2, TLSv1.3] gives
     * "TLSv1.2,TLSv1.3"; null or empty gives "".
     */
    private static String joinArgs(List<String> sslProtocols) {
        if (sslProtocols == null || sslProtocols.isEmpty()) {
            return "";
        }
        else {
            StringBuffer b = new StringBuffer();
            for (Iterator i = sslProtocols.iterator(); i.hasNext(); ) {
                b.append((String)i.next());
                b.append(',');
            }
            return b.substring(0, b.length() - 1);
        }
    }

    /**
     * Disable the plugin.
     */
    public static void disable() {
        // Does nothing unless the flag is set, so port files are deleted only after an enable in
        // this process.
        if (!enabled) {
            return;
        }

        File[] profileDirs;
        if ((profileDirs = getPortFiles()) != null) {
            for (File file : profileDirs) {
                // Delete results are ignored; the flag is cleared regardless.
                file.delete();
            }
        }
        enabled = false;
        changeSupport.firePropertyChange("enabled", true, false);
    }

    /**
     * Maps each profile with the extension to its "charles_port" path; the files need not exist
     * yet. Returns null, never an empty array, when no such profile is found.
     */
    static File[] getPortFiles() {
        File[] profileDirs = getProfilesWithExtension();
        if (profileDirs != null) {
            File[] portFiles = new File[profileDirs.length];
            for (int i = 0; i < profileDirs.length; i++) {
                portFiles[i] = new File(profileDirs[i], "charles_port");
            }

            return portFiles;
        }

        return null;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static synchronized void addEnabledListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Rescans the file system on each call.
     */
    public static boolean hasExtensionProfiles() {
        return getProfilesWithExtension() != null;
    }

    /**
     * True if dir is itself a profile or directly contains at least one profile directory.
     */
    public static boolean hasProfiles(File dir) {
        return profilesIn(dir) != null;
    }

    /**
     * Returns null instead of an empty array, so callers only test for null.
     */
    private static File[] getProfilesWithExtension() {
        File[] candidateProfiles;
        if ((candidateProfiles = getCandidateProfiles()) == null) {
            return null;
        }
        final List list = new ArrayList(candidateProfiles.length);
        for (final File profile : candidateProfiles) {
            if (hasExtensionInstalled(profile)) {
                list.add(profile);
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        return (File[])list.toArray(new File[list.size()]);
    }

    /**
     * A configured profile path replaces the default Firefox location entirely.
     */
    private static File[] getCandidateProfiles() {
        final ProxyConfiguration config = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();
        if (config.getFirefoxProfilePath() != null) {
            return profilesIn(new File(config.getFirefoxProfilePath()));
        }
        return findDefaultProfiles();
    }

    /**
     * Prefers a readable profiles.ini; otherwise scans a "Profiles" subfolder if present, else the
     * Firefox folder itself, for profile directories.
     */
    private static File[] findDefaultProfiles() {
        final File firefoxDir;
        if ((firefoxDir = findFirefoxDir()) == null) {
            return null;
        }
        final File profilesIni;
        if ((profilesIni = new File(firefoxDir, "profiles.ini")).exists() && profilesIni.canRead()) {
            return readProfilesIni(firefoxDir, profilesIni);
        }
        final File profilesDir;
        File[] profileDirs;
        if ((profilesDir = new File(firefoxDir, "Profiles")).exists()) {
            profileDirs = profilesDir.listFiles(new ProfileDirFilter());
        }
        else {
            profileDirs = firefoxDir.listFiles(new ProfileDirFilter());
        }
        if (profileDirs != null && profileDirs.length > 0) {
            return profileDirs;
        }
        return null;
    }

    /**
     * The directory counts as a single profile if it looks like one; otherwise its immediate
     * subdirectories that look like profiles are used.
     */
    private static File[] profilesIn(File customProfileDir) {
        if (!customProfileDir.exists()) {
            return null;
        }
        File[] profileDirs;
        if (isProfileDir(customProfileDir)) {
            profileDirs = new File[]{customProfileDir};
        }
        else {
            profileDirs = customProfileDir.listFiles(new ProfileDirFilter());
        }
        if (profileDirs != null && profileDirs.length > 0) {
            return profileDirs;
        }
        return null;
    }

    /**
     * Parses name=value lines and ignores section headers. IsRelative applies to every following
     * Path line until changed, so "IsRelative=1" then "Path=Profiles/abc.default" resolves under
     * firefoxDir. Returns null when no path passes isProfileDir or reading fails.
     */
    private static File[] readProfilesIni(File firefoxDir, File profilesIni) {
        try {
            final BufferedReader b = new BufferedReader(new FileReader(profilesIni));
            // Breaking out of this labelled block when no profile was found skips to the null
            // return below; the reader is closed on every path out.
            noProfiles: {
                File[] array;
                try {
                    boolean isRelative = false;
                    final List profiles = new ArrayList();
                    String s = b.readLine();
                    while (s != null) {
                        final int i = s.indexOf("=");
                        if (i != -1) {
                            final String name = s.substring(0, i);
                            final String value = s.substring(i + 1);
                            if (name.equals("IsRelative")) {
                                // Any value other than "1" makes the following paths absolute.
                                isRelative = value.equals("1");
                            }
                            else if (name.equals("Path")) {
                                File profileDir;
                                if (isRelative) {
                                    profileDir = new File(firefoxDir, value);
                                }
                                else {
                                    profileDir = new File(value);
                                }
                                if (isProfileDir(profileDir)) {
                                    profiles.add(profileDir);
                                }
                            }
                        }
                        s = b.readLine();
                    }
                    if (profiles.isEmpty()) {
                        break noProfiles;
                    }
                    final File[] profilesArray = new File[profiles.size()];
                    profiles.toArray(profilesArray);
                    array = profilesArray;
                }
                catch (Throwable t) {
                    try {
                        b.close();
                    }
                    catch (Throwable t2) {
                        t.addSuppressed(t2);
                    }
                    throw t;
                }
                b.close();
                return array;
            }
            File[] array = null;
            b.close();
            return array;
        }
        catch (IOException e) {
            logger.warn(e.toString(), e);
            return null;
        }
    }

    private static File findFirefoxDir() {
        File dir;
        // The APPDATA lookup runs only when AMFRPC.OzNQ() is true; the home-relative locations
        // below are then tried in order in any case.
        if (AMFRPC.OzNQ()) {
            String appDataDir = System.getenv("APPDATA");
            if (appDataDir == null) {
                // Falls back to the home folder's "Application Data" when APPDATA is unset.
                appDataDir = System.getProperty("user.home") + "\\Application Data";
            }
            if ((dir = new File(appDataDir + "\\Mozilla\\Firefox")).exists()) {
                return dir;
            }
        }
        if ((dir = new File(System.getProperty("user.home") + "/Library/Application Support/Firefox")).exists()) {
            return dir;
        }
        if ((dir = new File(System.getProperty("user.home") + "/Library/Mozilla/Firefox")).exists()) {
            return dir;
        }
        if ((dir = new File(System.getProperty("user.home") + "/.mozilla/firefox")).exists()) {
            return dir;
        }
        return null;
    }

    /**
     * The extension counts as installed if the profile's extensions folder holds either an
     * unpacked folder or a .xpi file named by the extension id.
     */
    private static boolean hasExtensionInstalled(File profileDir) {
        if (!profileDir.exists() || !profileDir.isDirectory()) {
            return false;
        }

        File dir;
        if ((dir = new File(profileDir, "extensions")).exists() && dir.isDirectory()) {
            if ((dir = new File(dir, "{3e9a3920-1b27-11da-8cd6-0800200c9a66}")).exists() && dir.isDirectory()) {
                return true;
            }
            else if (new File(dir.getParent(), "{3e9a3920-1b27-11da-8cd6-0800200c9a66}.xpi").exists()) {
                return true;
            }
        }
        else {
            return false;
        }
        return false;
    }

    /**
     * A directory looks like a profile if it has an "extensions" subdirectory or an
     * "extensions.ini" file; ProfileDirFilter applies the same test.
     */
    static boolean isProfileDir(File dir) {
        if (!dir.exists()) return false;
        if (!dir.isDirectory()) return false;

        File temp;
        if ((temp = new File(dir, "extensions")).exists() && temp.isDirectory()) {
            return true;
        }
        else if (new File(dir, "extensions.ini").exists()) {
            return true;
        }
        else {
            return false;
        }
    }
}
