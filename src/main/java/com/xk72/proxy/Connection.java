package com.xk72.proxy;

/**
 * A client's connection to the proxy, with the route it came in by and the kind of traffic it
 * carries.
 */
public class Connection {

    /**
     * How the client reached the proxy.
     */
    public enum Route {
        HTTP("HTTP"),
        SOCKS("SOCKS"),
        SOCKS_HTTP("SOCKS (HTTP)"),
        REVERSE("Reverse Proxy"),
        FORWARD("Port Forwarding"),
        FORWARD_HTTP("Port Forwarding (HTTP)");

        private final String displayName;

        Route(final String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName(final Connection connection) {
            return displayName;
        }
    }

    /**
     * What the connection carries.
     */
    public enum Type {
        HTTP_1("HTTP/1"),
        HTTP_2("HTTP/2"),
        HTTPS("HTTPS"),
        WEBSOCKET("WebSocket"),
        OPAQUE("Tunnel"),
        OPAQUE_TLS("TLS Tunnel"),
        PROXIED("Proxied");

        private final String displayName;

        Type(final String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName(final Connection connection) {
            return displayName;
        }
    }

}
