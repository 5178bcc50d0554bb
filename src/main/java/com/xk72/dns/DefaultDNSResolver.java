package com.xk72.dns;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Resolves through the system's resolver. The addresses of the preferred family come first:
 * IPv4 unless IPv6 is preferred.
 */
public class DefaultDNSResolver implements DNSResolver {

    private volatile boolean preferIPv6;

    public void setPreferIPv6(final boolean preferIPv6) {
        this.preferIPv6 = preferIPv6;
    }

    @Override
    public final InetAddress resolve(final String host) throws UnknownHostException {
        return resolveAll(host)[0];
    }

    @Override
    public final InetAddress[] resolveAll(final String host) throws UnknownHostException {
        final InetAddress[] addresses = lookup(host);
        Arrays.sort(addresses, Comparator.comparing(a -> (a instanceof Inet6Address) != preferIPv6));
        return addresses;
    }

    /**
     * The addresses of the host, in any order.
     */
    protected InetAddress[] lookup(final String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }

}
