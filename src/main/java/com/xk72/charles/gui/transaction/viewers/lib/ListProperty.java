/*
 * A property node for one list element that writes edits back to the list and remembers an element
 * type that the editor may override.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import java.util.List;

public final class ListProperty extends PropertyNode implements PropertyAccessor {

    private final List<Object> list;
    private final int index;
    private Class<?> valueType;

    public ListProperty(final String name, final List<Object> list, final int index) {
        // The index must be valid, because list.get throws at construction otherwise.
        super(name, list.get(index));
        this.list = list;
        this.index = index;
        // The type is the runtime class of the first value and stays null for a null element.
        valueType = getValue() != null ? getValue().getClass() : null;
    }

    @Override
    public final void setValue(final Object value) {
        list.set(index, value);
        setValue2(list.get(index));
    }

    @Override
    public final Class<?> getValueType() {
        return valueType;
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    @Override
    public final void setValueType(final Class<?> valueType) {
        this.valueType = valueType;
    }
}
