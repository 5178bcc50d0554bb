package com.xk72.charles.lib;

/**
 * Formats sizes, times and ratios for people to read.
 */
public interface ValueFormatter {
    /**
     * How much smaller a size is than the size it was made from, as a percentage such as "75.0%";
     * null when the original size is not known.
     */
    String formatRatio(long size, long originalSize);
}
