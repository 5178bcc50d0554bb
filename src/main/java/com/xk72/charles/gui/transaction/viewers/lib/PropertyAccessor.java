package com.xk72.charles.gui.transaction.viewers.lib;

/**
 * Read and write access to one value, its type and editability.
 */
public interface PropertyAccessor {

    Object getValue();

    void setValue(Object value);

    Class<?> getValueType();

    void setValueType(Class<?> valueType);

    boolean isEditable();
}
