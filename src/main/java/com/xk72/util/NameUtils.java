package com.xk72.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for names and messages: file-safe names, text replacement and descriptions of
 * exceptions for the user.
 */
public final class NameUtils {

    private static final String UNSAFE = "\\/:*?\"<>|%";

    private NameUtils() {
    }

    public static boolean isEmpty(final String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Replaces every occurrence of {@code from} with {@code to}; a null text stays null.
     */
    public static String replace(final String s, final String from, final String to) {
        return s == null ? null : s.replace(from, to);
    }

    /**
     * Turns CR LF and lone CR into LF.
     */
    public static String normalizeLineEndings(final String s) {
        return s == null ? null : s.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Makes a name safe as a file name: characters that are not allowed in file names, and control
     * characters, become {@code %XX} escapes of their UTF-8 bytes, so that
     * {@link #desanitizeName(String)} gives the name back. With {@code allowSlash} a slash is kept, so
     * the name may name a path.
     */
    public static String sanitizeName(final String name, final boolean allowSlash) {
        final StringBuilder sb = new StringBuilder(name.length());
        for (final char c : name.toCharArray()) {
            if (c < 0x20 || c == 0x7f || (UNSAFE.indexOf(c) >= 0 && !(allowSlash && c == '/'))) {
                for (final byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String desanitizeName(final String name) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if (c == '%' && i + 2 < name.length() && isHex(name, i + 1)) {
                out.write(Integer.parseInt(name.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                final byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static boolean isHex(final String s, final int i) {
        return Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0;
    }

    /**
     * A file name made from any text, such as a host or a query: unsafe characters become
     * {@code _}. With {@code allowSlash} slashes stay, so the name may hold folders.
     */
    public static String toFileName(final String name, final boolean allowSlash) {
        final StringBuilder sb = new StringBuilder(name.length());
        for (final char c : name.toCharArray()) {
            sb.append(c < 0x20 || (UNSAFE.indexOf(c) >= 0 && !(allowSlash && c == '/')) ? '_' : c);
        }
        return sb.toString();
    }

    /**
     * A description of an exception for the user: its message, or its class name when it has
     * none.
     */
    public static String describe(final Throwable t) {
        final String message = t.getMessage();
        return message == null || message.isEmpty() ? t.getClass().getSimpleName() : message;
    }

}
