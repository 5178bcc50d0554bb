/*
 * Each entry point names the class to start as a string, so renaming $Activate or $Execute breaks
 * it without a compile error. Any Throwable from launching is logged and swallowed, so callers get
 * no failure signal. execute passes the path as the only argument to $Execute's main.
 */
package com.xk72.charles.windows;

import com.xk72.lib.ClassLoaderLauncher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes DDE activate and execute requests on through a ClassLoaderLauncher.
 */
public class WindowsDDEManager {
	/**
	 * Package-visible so that WindowsDDEManager$Execute can log through it.
	 */
	static final Logger LOG = LoggerFactory.getLogger("com.xk72.charles.windows.WindowsDDEManager");

    private WindowsDDEManager() {
	}

	public static void activate(String appName) {
		try {
			ClassLoaderLauncher.launch(
					"com.xk72.charles.windows.WindowsDDEManager$Activate", null, ClassLoaderLauncher.getClassLoader());
		} catch (Throwable ex) {
			LOG.error("WindowsDDEManager failed to activate: " + ex, ex);
		}
	}

	public static void execute(String path) {
		try {
			ClassLoaderLauncher.launch("com.xk72.charles.windows.WindowsDDEManager$Execute", new String[] { path }, ClassLoaderLauncher.getClassLoader());
		} catch (Throwable ex) {
			LOG.error("WindowsDDEManager failed to execute: " + ex, ex);
		}
	}
}
