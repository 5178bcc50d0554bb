/*
 * A plain holder for one proxy configuration: a flags bitmask built from the PROXY_TYPE constants,
 * a proxy server string and a bypass string. Setters do no validation; fields start as 0 and null
 * until set, and log writes the given message at info level.
 */
package com.xk72.charles.windows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsProxySettings {
	private static final Logger LOG = LoggerFactory.getLogger("com.xk72.charles.windows.WindowsProxySettings");
	/**
	 * These are bit values that are OR-ed together in flags; for example, DIRECT | PROXY gives 3.
	 */
	public static final int PROXY_TYPE_DIRECT = 0x00000001;
	public static final int PROXY_TYPE_PROXY = 0x00000002;

	private int flags;
	private String proxyServer;
	private String proxyBypass;

    public WindowsProxySettings() {
        super();
    }

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getProxyBypass() {
		return proxyBypass;
	}

	public void setProxyBypass(String proxyBypass) {
		this.proxyBypass = proxyBypass;
	}

	public String getProxyServer() {
		return proxyServer;
	}

	public void setProxyServer(String proxyServer) {
		this.proxyServer = proxyServer;
	}

	public void log(String message) {
		LOG.info(message);
	}

}
