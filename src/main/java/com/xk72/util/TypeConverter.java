/*
 * Turns text typed by the user into a boxed value of the requested class, picking the branch by
 * comparing the class with each boxed type and its primitive. Number and big-number text is
 * trimmed first, while String, Object and character text is used untouched. Parse failures, which
 * the JDK reports as IllegalArgumentException or subclasses such as NumberFormatException, become
 * a ConversionException naming the text and the type.
 */
package com.xk72.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Converts text typed by the user to a value of a given type.
 */
public final class TypeConverter {

    private TypeConverter() {
    }

    public static Object convert(final String text, final Class<?> type) throws ConversionException {
        try {
            if (type == String.class || type == Object.class) {
                return text;
            } else if (type == Integer.class || type == int.class) {
                return Integer.valueOf(text.trim());
            } else if (type == Long.class || type == long.class) {
                return Long.valueOf(text.trim());
            } else if (type == Double.class || type == double.class) {
                return Double.valueOf(text.trim());
            } else if (type == Float.class || type == float.class) {
                return Float.valueOf(text.trim());
            } else if (type == Short.class || type == short.class) {
                return Short.valueOf(text.trim());
            } else if (type == Byte.class || type == byte.class) {
                return Byte.valueOf(text.trim());
            } else if (type == Boolean.class || type == boolean.class) {
                // Booleans are strict: " TRUE " gives true, but "yes" or "1" is rejected rather
                // than read as false, as Boolean.valueOf alone would do.
                final String t = text.trim();
                if (!t.equalsIgnoreCase("true") && !t.equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException("Not a boolean: " + text);
                }
                return Boolean.valueOf(t);
            } else if (type == Character.class || type == char.class) {
                if (text.length() != 1) {
                    throw new IllegalArgumentException("Not a single character: " + text);
                }
                return text.charAt(0);
            } else if (type == BigDecimal.class) {
                return new BigDecimal(text.trim());
            } else if (type == BigInteger.class) {
                return new BigInteger(text.trim());
            }
        } catch (IllegalArgumentException e) {
            throw new ConversionException("Cannot convert \"" + text + "\" to " + type.getSimpleName(), e);
        }
        // Reached only for a class none of the branches handles, such as Date.
        throw new ConversionException("Cannot convert to " + type.getName(), null);
    }

}
