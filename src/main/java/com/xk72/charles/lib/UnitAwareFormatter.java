/*
 * Hands out one shared instance through current and reports how much a body shrank, as a
 * percentage.
 */
package com.xk72.charles.lib;

/**
 * A ValueFormatter in the units of the default locale.
 */
public class UnitAwareFormatter implements ValueFormatter {
    private static final UnitAwareFormatter CURRENT = new UnitAwareFormatter();

    public static ValueFormatter current() {
        return CURRENT;
    }

    @Override
    public String formatRatio(long size, long originalSize) {
        if (originalSize <= 0) {
            return null;
        }
        // Sizes 250 and 1000 give 100 * 750 / 1000, shown as "75.0%". A size above the original
        // gives a negative figure.
        return String.format("%.1f%%", 100.0 * (originalSize - size) / originalSize);
    }
}
