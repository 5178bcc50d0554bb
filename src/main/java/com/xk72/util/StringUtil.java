/*
 * Treats null, empty and whitespace-only strings alike as blank.
 */
package com.xk72.util;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isBlank(final String s) {
        return s == null || s.isBlank();
    }

}
