/*
 * A named tree row holding a value, with an optional description and extra object that
 * PropertyTreeTableModel shows in place of the computed type and value.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

public class PropertyNode {

    protected String name;
    private String description;
    private Object value;
    private Object extra;

    public PropertyNode(final String name, final Object value) {
        this.name = name;
        this.value = value;
    }

    public PropertyNode(final String name, final Object value, final String description, final Object extra) {
        this.name = name;
        this.value = value;
        this.description = description;
        this.extra = extra;
    }

    @Override
    public String toString() {
        // The tree column renders the node itself, so this text is what appears as its name.
        return name;
    }

    public final Object getValue() {
        return value;
    }

    /**
     * Replaces only the cached value; subclasses call this after writing to their backing bean,
     * list or map.
     */
    public final void setValue2(final Object value) {
        this.value = value;
    }

    public final Object getExtra() {
        return extra;
    }

    public final String getDescription() {
        return description;
    }

    public final String getName() {
        return name;
    }

}
