/*
 * Answers DefaultDNSResolver's lookup step, whose results the parent then sorts by address family.
 * Address literals, and hosts outside the selected locations when there are any, go to the
 * system's resolver. Other hosts are looked up on the configured server through the JNDI DNS
 * provider and cached under the lowercase name. An empty array marks a name the server says does
 * not exist; it is cached for the negative TTL and turned into an UnknownHostException on each
 * hit.
 */
package com.xk72.dns;

import com.xk72.cache.ExpiringCache;
import com.xk72.cache.LruCache;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;
import com.xk72.common.net.LocationPattern;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Resolves names through a DNS server of the user's choice, given as {@code dns://host[:port]},
 * for every host or only for the hosts that match the selected locations; the others go to the
 * system's resolver. Answers are cached for the TTL, and names that do not exist for the negative
 * TTL (both in milliseconds). Address literals are never looked up.
 */
public class ExternalDNSResolver extends DefaultDNSResolver {

    /**
     * Stands for a name the server reports as missing, and gives toArray its element type.
     */
    private static final InetAddress[] NOT_FOUND = new InetAddress[0];

    private final String serverUrl;
    private final List<? extends LocationPattern> locations;
    private final ExpiringCache<String, InetAddress[]> cache = new ExpiringCache<>(new LruCache<>());
    private long ttl = 60000;
    private long negativeTtl = 10000;

    /**
     * @param locations the hosts to resolve through the server, or null for every host
     */
    public ExternalDNSResolver(final String serverUrl, final List<? extends LocationPattern> locations) {
        this.serverUrl = serverUrl;
        this.locations = locations;
    }

    public void setTtl(final long ttl) {
        this.ttl = ttl;
    }

    public void setNegativeTtl(final long negativeTtl) {
        this.negativeTtl = negativeTtl;
    }

    @Override
    protected InetAddress[] lookup(final String host) throws UnknownHostException {
        // The location has no protocol or port, so only patterns whose protocol and port are null
        // or "*" can match, and path and query are ignored; "*.example.com" matches
        // "api.example.com". An empty list matches nothing, sending every host to the system's
        // resolver.
        if (isAddressLiteral(host) || (locations != null && !LocationMatcher.matches(new Location(null, host), locations, true, true))) {
            return super.lookup(host);
        }
        final String key = host.toLowerCase();
        InetAddress[] addresses = cache.get(key);
        if (addresses == null) {
            addresses = query(host);
            // Empty answers, whether the name is missing or has no A or AAAA records, expire after
            // negativeTtl, others after ttl.
            cache.put(key, addresses, addresses.length == 0 ? negativeTtl : ttl);
        }
        if (addresses.length == 0) {
            throw new UnknownHostException(host);
        }
        // A copy, because the parent sorts the returned array in place and would otherwise reorder
        // the cached one.
        return addresses.clone();
    }

    private static boolean isAddressLiteral(final String host) {
        return host.indexOf(':') >= 0 || host.matches("[0-9.]+");
    }

    private InetAddress[] query(final String host) throws UnknownHostException {
        final Hashtable<String, String> env = new Hashtable<>();
        env.put(DirContext.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
        env.put(DirContext.PROVIDER_URL, serverUrl);
        final List<InetAddress> result = new ArrayList<>();
        try {
            final DirContext context = new InitialDirContext(env);
            try {
                // One request asks for both record types; IPv4 addresses are added before IPv6
                // ones.
                final Attributes attributes = context.getAttributes(host, new String[] {"A", "AAAA"});
                for (final String type : new String[] {"A", "AAAA"}) {
                    final Attribute attribute = attributes.get(type);
                    if (attribute != null) {
                        final NamingEnumeration<?> values = attribute.getAll();
                        while (values.hasMore()) {
                            // The record text is an address literal, so getByName parses it
                            // without a lookup, and getByAddress attaches the host name to it.
                            result.add(InetAddress.getByAddress(host, InetAddress.getByName(values.next().toString()).getAddress()));
                        }
                    }
                }
            } finally {
                context.close();
            }
        } catch (javax.naming.NameNotFoundException e) {
            // Only this case is cached; other naming failures below throw before the cache is
            // written, so the next call asks the server again.
            return NOT_FOUND;
        } catch (NamingException e) {
            final UnknownHostException failure = new UnknownHostException(host + ": " + e.getMessage());
            failure.initCause(e);
            throw failure;
        }
        return result.toArray(NOT_FOUND);
    }

}
