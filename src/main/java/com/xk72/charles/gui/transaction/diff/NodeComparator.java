/*
 * Orders two DiffNode entries by depth first, then by node value, then by column values in order,
 * so two entries compare equal only when all three agree. Comparable values use their own
 * compareTo, other values compare by toString text, and null sorts before non-null.
 */
package com.xk72.charles.gui.transaction.diff;

import java.util.Comparator;

public final class NodeComparator implements Comparator {

    private static int compareStrings(final String s1, final String s2) {
        // The identity check also covers two nulls.
        if (s1 == s2)
            return 0;
        if (s1 == null)
            return -1;
        if (s2 == null)
            return 1;
        return s1.compareTo(s2);
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final DiffNode n1 = (DiffNode) o1;
        final DiffNode n2 = (DiffNode) o2;

        if (n1 == n2)
            return 0;
        if (n1 == null)
            return -1;
        if (n2 == null)
            return 1;

        // Depth decides first, so nodes at different levels never compare equal even when their
        // values match.
        if (n1.depth < n2.depth)
            return -1;
        if (n1.depth > n2.depth)
            return 1;

        // The same object skips the value check. A Comparable value uses compareTo; any other
        // value is compared by its toString text.
        if (n1.value != n2.value) {
            if (n1.value instanceof Comparable) {
                final int result = ((Comparable) n1.value).compareTo(n2.value);
                if (result != 0)
                    return result;
            } else {
                final int result = compareStrings(n1.value.toString(), n2.value.toString());
                if (result != 0)
                    return result;
            }
        }
        // Walks n1's columns in order; the first column that differs decides, and a null column
        // sorts before a non-null one.
        for (int i = 0; i < n1.columnValues.length; i++) {
            final Object c1 = n1.columnValues[i];
            final Object c2 = n2.columnValues[i];
            if (c1 == c2)
                continue;
            if (c1 == null)
                return -1;
            if (c2 == null)
                return 1;
            if (c1 instanceof Comparable) {
                final int result = ((Comparable) c1).compareTo(c2);
                if (result != 0)
                    return result;
            } else {
                final int result = compareStrings(c1.toString(), c2.toString());
                if (result != 0)
                    return result;
            }
        }
        return 0;
    }

}
