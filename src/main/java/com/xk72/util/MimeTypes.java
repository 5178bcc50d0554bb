/*
 * Looks up MIME types by file extension and extensions by MIME type, both filled by the
 * constructor from one fixed table in a shared instance. Lookups lower-case their key; an unknown
 * extension gives application/octet-stream and an unknown type gives null.
 */
package com.xk72.util;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps file extensions to MIME types and back.
 */
public final class MimeTypes {

    private static final String OCTET_STREAM = "application/octet-stream";
    /**
     * Each entry is an extension and a type separated by one space; for a type listed twice the
     * first extension wins in the reverse map, so text/html gives html and image/jpeg gives jpg.
     */
    private static final MimeTypes DEFAULT = new MimeTypes(
            "html text/html", "htm text/html", "css text/css", "js text/javascript", "mjs text/javascript",
            "json application/json", "xml application/xml", "txt text/plain", "csv text/csv",
            "png image/png", "jpg image/jpeg", "jpeg image/jpeg", "gif image/gif", "svg image/svg+xml",
            "ico image/x-icon", "webp image/webp", "bmp image/bmp", "pdf application/pdf", "zip application/zip",
            "gz application/gzip", "swf application/x-shockwave-flash", "wasm application/wasm",
            "mp3 audio/mpeg", "mp4 video/mp4", "woff font/woff", "woff2 font/woff2", "ttf font/ttf",
            "amf application/x-amf", "bin application/octet-stream");

    private final Map<String, String> byExtension = new HashMap<>();
    private final Map<String, String> byType = new HashMap<>();

    private MimeTypes(final String... pairs) {
        for (final String pair : pairs) {
            final String[] p = pair.split(" ");
            byExtension.put(p[0], p[1]);
            // putIfAbsent keeps the first extension seen for a type, whereas byExtension lets a
            // later duplicate extension replace an earlier one.
            byType.putIfAbsent(p[1], p[0]);
        }
    }

    public static MimeTypes getDefault() {
        return DEFAULT;
    }

    /**
     * The MIME type for a file name by its extension, or application/octet-stream when unknown.
     */
    public String getMimeType(final String fileName) {
        return byExtension.getOrDefault(FileNameParts.getExtension(fileName).toLowerCase(Locale.ROOT), OCTET_STREAM);
    }

    public String getMimeType(final File file) {
        return getMimeType(file.getName());
    }

    /**
     * The usual extension for a MIME type, without its dot, or null when unknown.
     */
    public String getExtension(final String mimeType) {
        return byType.get(mimeType.toLowerCase(Locale.ROOT));
    }

}
