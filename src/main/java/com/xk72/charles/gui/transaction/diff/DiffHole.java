/*
 * Placeholder tree node for rows that exist only on the other side of a comparison. It holds its
 * display position under its parent, a state code and nested placeholder children.
 */
package com.xk72.charles.gui.transaction.diff;

import java.util.ArrayList;
import java.util.List;

public final class DiffHole {
    /**
     * Display position among the parent's children, with holes counted in; kept package-visible so
     * the diff model can compare it directly.
     */
    int index;
    private int state;
    private final List<DiffHole> children = new ArrayList<>();

    public DiffHole(final int index, final int state) {
        this.index = index;
        this.state = state;
    }

    /**
     * Leaves index and state at 0.
     */
    public DiffHole() {
    }

    public final void addChild(final DiffHole child) {
        children.add(child);
    }

    public final List<DiffHole> getChildren() {
        return children;
    }

    public final int getState() {
        return state;
    }

    public final int getIndex() {
        return index;
    }

    @Override
    public final String toString() {
        return null;
    }
}
