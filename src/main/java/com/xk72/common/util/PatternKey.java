/*
 * Cache key combining a regex string and its compile flags. The hash XORs the flags into the
 * string hash, and equality requires both to match; pattern must be non-null because both methods
 * dereference it.
 */
package com.xk72.common.util;

final class PatternKey {

    private final String pattern;
    private final int flags;

    PatternKey(final String pattern, final int flags) {
        this.pattern = pattern;
        this.flags = flags;
    }

    @Override
    public final int hashCode() {
        return flags ^ pattern.hashCode();
    }

    @Override
    public final boolean equals(final Object o) {
        final PatternKey other = (PatternKey)o;
        if(flags != other.flags) {
            return false;
        }

        if(!pattern.equals(other.pattern)) {
            return false;
        }

        return true;
    }

}
