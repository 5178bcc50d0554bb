/*
 * Reports whether javax.net.ssl.KeyManagerFactory can be loaded, checking once and caching the
 * answer in jsseState: 0 unchecked, 1 missing, 2 present.
 */
package com.xk72.proxy.ssl;

public final class JsseSupport {
	
	private static int jsseState = 0;
	
	public static boolean isJsseAvailable() {
		if (jsseState==0) {
			try {
				Class.forName("javax.net.ssl.KeyManagerFactory");
				jsseState = 2;
			}
			catch (ClassNotFoundException e) {
				jsseState = 1;
			}
		}
		if (jsseState == 2) {
			return true;
		}
		return false;
	}

}
