package com.xk72.proxy.http;

import java.util.Locale;
import java.util.Set;

/**
 * Facts about the protocols the proxy speaks: default ports, which protocols are secure and
 * which methods carry no body.
 */
public final class HttpUtils {

    /**
     * A protocol that the proxy does not know.
     */
    public static class UnsupportedProtocolException extends Exception {
        public UnsupportedProtocolException(final String protocol) {
            super("Unsupported protocol: " + protocol);
        }
    }

    private static final Set<String> BODYLESS_METHODS = Set.of("GET", "HEAD", "OPTIONS", "TRACE", "CONNECT");

    private HttpUtils() {
    }

    public static int getDefaultPort(final String protocol) throws UnsupportedProtocolException {
        switch (protocol == null ? "" : protocol.toLowerCase(Locale.ROOT)) {
            case "http":
            case "ws":
                return 80;
            case "https":
            case "wss":
                return 443;
            default:
                throw new UnsupportedProtocolException(protocol);
        }
    }

    public static boolean isDefaultPort(final int port, final String protocol) {
        try {
            return getDefaultPort(protocol) == port;
        } catch (UnsupportedProtocolException e) {
            return false;
        }
    }

    /**
     * True for protocols carried over TLS: https and wss.
     */
    public static boolean isSecureProtocol(final String protocol) {
        return "https".equalsIgnoreCase(protocol) || "wss".equalsIgnoreCase(protocol);
    }

    /**
     * True for methods whose requests carry no body.
     */
    public static boolean isBodylessMethod(final String method) {
        return method != null && BODYLESS_METHODS.contains(method.toUpperCase(Locale.ROOT));
    }

}
