package com.xk72.util;

import lombok.SneakyThrows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches resources by URI and keeps what they parse to. A cached resource is served as it is
 * within its time to live; after that an HTTP resource is asked for again with its validators, and
 * a "304 Not Modified" answer keeps the cached value.
 *
 * @param <V> the parsed value
 * @param <E> the exception that using a value may throw
 */
public final class ResourceCache<V, E extends Exception> {

    private static final class Entry<V> {
        V value;
        long fetchedAt;
        String etag;
        String lastModified;
    }

    private final StreamParser parser;
    private final Map<URI, Entry<V>> entries = new LinkedHashMap<>();
    private int hits;
    private int misses;
    private int notModifieds;

    public ResourceCache(final StreamParser parser) {
        this.parser = parser;
    }

    /**
     * The value of the resource at the URI. With {@code useCache} a value fetched less than
     * {@code ttlMillis} ago is returned without asking the server. Failures are thrown unchecked.
     */
    @SneakyThrows
    @SuppressWarnings("unchecked")
    public V fetch(final URI uri, final boolean useCache, final long ttlMillis) {
        Entry<V> entry;
        synchronized (this) {
            entry = useCache ? entries.get(uri) : null;
            if (entry != null && System.currentTimeMillis() - entry.fetchedAt < ttlMillis) {
                hits++;
                return entry.value;
            }
        }
        final URLConnection connection = uri.toURL().openConnection();
        if (entry != null && connection instanceof HttpURLConnection) {
            if (entry.etag != null) {
                connection.setRequestProperty("If-None-Match", entry.etag);
            }
            if (entry.lastModified != null) {
                connection.setRequestProperty("If-Modified-Since", entry.lastModified);
            }
            if (((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                synchronized (this) {
                    notModifieds++;
                    entry.fetchedAt = System.currentTimeMillis();
                    return entry.value;
                }
            }
        }
        final Entry<V> fetched = new Entry<>();
        try (InputStream in = connection.getInputStream()) {
            fetched.value = (V) parser.parse(in);
        }
        fetched.fetchedAt = System.currentTimeMillis();
        fetched.etag = connection.getHeaderField("ETag");
        fetched.lastModified = connection.getHeaderField("Last-Modified");
        synchronized (this) {
            misses++;
            if (useCache) {
                entries.put(uri, fetched);
            }
        }
        return fetched.value;
    }

    public synchronized int getSize() {
        return entries.size();
    }

    public synchronized int getHits() {
        return hits;
    }

    public synchronized int getMisses() {
        return misses;
    }

    public synchronized int getNotModifieds() {
        return notModifieds;
    }

    public synchronized List<URI> getCachedUris() {
        return new ArrayList<>(entries.keySet());
    }

    /**
     * Forgets every cached value and the counts.
     */
    public synchronized void clear() {
        entries.clear();
        hits = 0;
        misses = 0;
        notModifieds = 0;
    }

}
