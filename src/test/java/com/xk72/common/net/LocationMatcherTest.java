/*
 * Checks how Location parses pattern strings into protocol, host, port, path and query. It also
 * checks how LocationMatcher compares concrete locations against lists of DefaultLocationMatch
 * patterns, covering wildcards, default ports, enabled flags and query patterns.
 */
package com.xk72.common.net;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LocationMatcherTest {

    @Test
    void parsesEachPartOfAPattern() {
        final Location full = new Location("https://*.example.com:8443/api/*?id=*");
        assertEquals("https", full.getProtocol());
        assertEquals("*.example.com", full.getHost());
        assertEquals("8443", full.getPort());
        assertEquals("/api/*", full.getPath());
        assertEquals("id=*", full.getQuery());
        // toString and parsing round-trip to an equal Location.
        assertEquals(full, new Location(full.toString()));

        final Location hostOnly = new Location("example.com");
        assertNull(hostOnly.getProtocol());
        assertNull(hostOnly.getPort());
        assertNull(hostOnly.getPath());

        // Square brackets stay part of an IPv6 host, so the colons inside are not read as a port
        // separator. A bare "::1" yields no port either.
        final Location ipv6 = Location.parseURL("http://[::1]:8080/");
        assertEquals("[::1]", ipv6.getHost());
        assertEquals("8080", ipv6.getPort());
        assertNull(new Location("::1").getPort());
    }

    @Test
    void matchesByWildcardsPortsAndEnabledState() {
        final DefaultLocationMatch api = new DefaultLocationMatch(new Location("*.example.com:443/api/*"));
        final DefaultLocationMatch off = new DefaultLocationMatch(new Location("other.org"), false);
        final List<DefaultLocationMatch> patterns = List.of(api, off);

        // Port 0 takes the protocol's default, so https gives 443 and matches. Host comparison
        // ignores case.
        assertSame(api, LocationMatcher.findMatch(new Location("https", "WWW.Example.com", 0, "/api/v1"), patterns, true));
        assertNull(LocationMatcher.findMatch(new Location("http", "www.example.com", 0, "/api/v1"), patterns, true), "default port 80 is not 443");
        // The "*." prefix needs at least one label before example.com.
        assertNull(LocationMatcher.findMatch(new Location("https", "example.com", 0, "/api/v1"), patterns, true), "*. needs a subdomain");
        assertFalse(LocationMatcher.matches(new Location("https", "www.example.com", 443, "/web"), patterns));
        assertTrue(LocationMatcher.matches(new Location("https", "www.example.com", 443, "/web"), patterns, true, true));

        assertFalse(LocationMatcher.matches(new Location("http", "other.org"), patterns));
        // With false as the last argument, findMatch also returns the disabled pattern that
        // matches ignores.
        assertSame(off, LocationMatcher.findMatch(new Location("http", "other.org"), patterns, false));
        assertEquals(List.of(api), LocationMatcher.findAllMatches(new Location("https", "a.example.com", 443, "/api/"), patterns));
        // findExact compares against the pattern location itself, so a subdomain does not count.
        assertSame(off, LocationMatcher.findExact(new Location("other.org"), patterns));
        assertNull(LocationMatcher.findExact(new Location("x.other.org"), patterns));
    }

    @Test
    void queryAndUrlPatterns() {
        // The first ? starts the query pattern. In "a=?" the ? matches exactly one character, so
        // "a=1" matches while "a=12" and a missing query do not.
        final List<DefaultLocationMatch> patterns = List.of(new DefaultLocationMatch(new Location("host/p?a=?")));
        assertTrue(LocationMatcher.matches(new Location("http", "host", 80, "/p", "a=1"), patterns));
        assertFalse(LocationMatcher.matches(new Location("http", "host", 80, "/p", "a=12"), patterns));
        assertFalse(LocationMatcher.matches(new Location("http", "host", 80, "/p", null), patterns));

        // toPattern builds a regex over a full URL. Parts left out of the pattern, here protocol,
        // port and query, match anything.
        assertTrue(LocationMatcher.toPattern(Location.parseURL("*.example.com/a*")).matcher("http://www.example.com:8080/abc?x").matches());
        assertFalse(LocationMatcher.toPattern(Location.parseURL("*.example.com/a*")).matcher("http://www.example.com/b").matches());
    }
}
