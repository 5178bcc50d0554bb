package com.xk72.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Turns host names into addresses for the proxy's outgoing connections.
 */
public interface DNSResolver {

    /**
     * The first address of the host, in the resolver's order of preference.
     */
    InetAddress resolve(String host) throws UnknownHostException;

    /**
     * Every address of the host, in the resolver's order of preference.
     */
    InetAddress[] resolveAll(String host) throws UnknownHostException;

}
