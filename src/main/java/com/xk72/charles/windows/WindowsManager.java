/*
 * Tries once, when the class initializes, to load the two native libraries, and records whether
 * each load succeeded. Loading is attempted only on Windows with a display. The libraries load
 * independently, so one can fail while the other succeeds; a failed load is logged and its flag
 * stays false. Callers check these flags before using native methods.
 */
package com.xk72.charles.windows;

import com.xk72.amf.rpc.AMFRPC;

import java.awt.GraphicsEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WindowsManager {
	private static final Logger LOG = LoggerFactory.getLogger("com.xk72.charles.windows.WindowsManager");
	
	private static boolean jawtLoaded;
	private static boolean charlesLoaded;

	static {
		if (AMFRPC.isWindows() && !GraphicsEnvironment.isHeadless()) {
			try {
				System.loadLibrary("jawt");
				jawtLoaded = true;
			} catch (Throwable ex) {
				LOG.warn(ex.toString(), ex);
				jawtLoaded = false;
			}

			try {
				System.loadLibrary("charles");
				charlesLoaded = true;
			} catch (Throwable ex) {
				LOG.warn(ex.toString(), ex);
				charlesLoaded = false;
			}
		} else {
			jawtLoaded = false;
			charlesLoaded = false;
		}
	}

	public static boolean isCharlesLoaded() {
		return charlesLoaded;
	}

	public static boolean isJawtLoaded() {
		return jawtLoaded;
	}
}
