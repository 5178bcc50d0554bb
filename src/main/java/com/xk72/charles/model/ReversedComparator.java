/*
 * Wraps a ModelNode comparator and reverses its order by passing the arguments swapped, which
 * turns an ascending sort into a descending one.
 */
package com.xk72.charles.model;

import java.util.Comparator;

final class ReversedComparator implements Comparator
{
    private Comparator<ModelNode> comparator;

    ReversedComparator(Comparator<ModelNode> c)
    {
        comparator = c;
    }

    public final int compare(Object o1, Object o2)
    {
        ModelNode n1 = (ModelNode) o1, n2 = (ModelNode) o2;
        return comparator.compare(n2, n1);
    }
}
