package com.xk72.util;

import com.xk72.common.util.Copyable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Object helpers: null-safe equality, membership and copies of lists for editing.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean equal(final Object a, final Object b) {
        return Objects.equals(a, b);
    }

    public static boolean inArray(final Object[] array, final Object value) {
        for (final Object o : array) {
            if (equal(o, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new list holding a copy of each element that can be copied ({@link Copyable}) and the
     * others as they are, so a table can edit the rows without touching the originals.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> copy(final Collection<? extends T> list) {
        final List<T> result = new ArrayList<>(list.size());
        for (final T item : list) {
            result.add(item instanceof Copyable ? (T) ((Copyable) item).clone() : item);
        }
        return result;
    }

}
