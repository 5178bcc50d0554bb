package com.xk72.common.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Matches locations against location patterns. A part of a pattern that is null, or {@code *},
 * matches any value; otherwise {@code *} and {@code ?} are wildcards. Protocol and host compare
 * without regard to case. A location with no port has the default port of its protocol.
 */
public final class LocationMatcher {

    private LocationMatcher() {
    }

    /**
     * The first pattern that matches the location; with {@code enabledOnly} disabled patterns are
     * passed over.
     */
    public static <T extends LocationPattern> T findMatch(final Location location, final Collection<T> patterns, final boolean enabledOnly) {
        for (final T pattern : patterns) {
            if ((!enabledOnly || pattern.isEnabled()) && matches(location, pattern.getLocation(), false, false)) {
                return pattern;
            }
        }
        return null;
    }

    /**
     * Every enabled pattern that matches the location, in order.
     */
    public static <T extends LocationPattern> List<T> findAllMatches(final Location location, final Collection<T> patterns) {
        final List<T> result = new ArrayList<>();
        for (final T pattern : patterns) {
            if (pattern.isEnabled() && matches(location, pattern.getLocation(), false, false)) {
                result.add(pattern);
            }
        }
        return result;
    }

    /**
     * The first pattern, enabled or not, whose location equals the location.
     */
    public static <T extends LocationPattern> T findExact(final Location location, final Collection<T> patterns) {
        for (final T pattern : patterns) {
            if (location.equals(pattern.getLocation())) {
                return pattern;
            }
        }
        return null;
    }

    /**
     * True when an enabled pattern matches the location.
     */
    public static boolean matches(final Location location, final Collection<? extends LocationPattern> patterns) {
        return findMatch(location, patterns, true) != null;
    }

    /**
     * True when an enabled pattern matches the location, leaving out the path or the query of the
     * patterns when asked.
     */
    public static boolean matches(final Location location, final Collection<? extends LocationPattern> patterns, final boolean ignorePath, final boolean ignoreQuery) {
        for (final LocationPattern pattern : patterns) {
            if (pattern.isEnabled() && matches(location, pattern.getLocation(), ignorePath, ignoreQuery)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(final Location location, final Location pattern, final boolean ignorePath, final boolean ignoreQuery) {
        if (pattern == null) {
            return false;
        }
        return matchPart(pattern.getProtocol(), location.getProtocol(), true)
                && matchPart(pattern.getHost(), location.getHost(), true)
                && matchPart(pattern.getPort(), portOf(location), false)
                && (ignorePath || matchPart(pattern.getPath(), location.getPath() != null ? location.getPath() : "/", false))
                && (ignoreQuery || matchPart(pattern.getQuery(), location.getQuery(), false));
    }

    private static String portOf(final Location location) {
        if (location.getPort() != null || location.getProtocol() == null) {
            return location.getPort();
        }
        switch (location.getProtocol().toLowerCase(Locale.ROOT)) {
            case "http":
            case "ws":
                return "80";
            case "https":
            case "wss":
                return "443";
            default:
                return null;
        }
    }

    private static boolean matchPart(final String pattern, final String value, final boolean ignoreCase) {
        if (pattern == null || pattern.equals("*")) {
            return true;
        }
        if (value == null) {
            return false;
        }
        return Pattern.compile(wildcardRegex(pattern), ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(value).matches();
    }

    private static String wildcardRegex(final String wildcard) {
        final StringBuilder sb = new StringBuilder();
        int start = 0;
        for (int i = 0; i < wildcard.length(); i++) {
            final char c = wildcard.charAt(i);
            if (c == '*' || c == '?') {
                if (i > start) {
                    sb.append(Pattern.quote(wildcard.substring(start, i)));
                }
                sb.append(c == '*' ? ".*" : ".");
                start = i + 1;
            }
        }
        if (start < wildcard.length()) {
            sb.append(Pattern.quote(wildcard.substring(start)));
        }
        return sb.toString();
    }

    /**
     * A regular expression that matches the URLs of the location pattern, ignoring case.
     */
    public static Pattern toPattern(final Location location) {
        final StringBuilder sb = new StringBuilder();
        sb.append(location.getProtocol() != null ? wildcardRegex(location.getProtocol()) : "[a-z0-9+.-]+").append(Pattern.quote("://"));
        sb.append(location.getHost() != null ? wildcardRegex(location.getHost()) : "[^/:?]*");
        sb.append(location.getPort() != null && !location.getPort().equals("*") ? ":" + wildcardRegex(location.getPort()) : "(:[0-9]+)?");
        sb.append(location.getPath() != null ? wildcardRegex(location.getPath()) : "(/[^?]*)?");
        sb.append(location.getQuery() != null ? Pattern.quote("?") + wildcardRegex(location.getQuery()) : "(\\?.*)?");
        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * The path of the location up to its first wildcard, or null when it has no path.
     */
    public static String prefixOf(final Location location) {
        final String path = location.getPath();
        if (path == null) {
            return null;
        }
        final int wildcard = path.replace('?', '*').indexOf('*');
        return wildcard < 0 ? path : path.substring(0, wildcard);
    }

    /**
     * The path the location stands for: its path up to any wildcard, or the base path.
     */
    public static String pathOf(final Location location, final String basePath) {
        final String prefix = prefixOf(location);
        return prefix != null ? prefix : basePath;
    }

    /**
     * The path that a path below the location starts with: the prefix of the location, or the base
     * path, without a final slash, so the rest of a path follows it.
     */
    public static String joinPath(final Location location, final String prefix, final String basePath) {
        final String path = prefix != null ? prefix : pathOf(location, basePath);
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

}
