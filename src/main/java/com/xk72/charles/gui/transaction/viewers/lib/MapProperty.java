package com.xk72.charles.gui.transaction.viewers.lib;

import java.util.Map;

/**
 * A property node for one map entry that writes values into the map and can move its value under a
 * new key.
 */
public final class MapProperty extends PropertyNode implements PropertyAccessor {

    private final Map<String, Object> map;
    private String key;
    private Class<?> valueType;
    private boolean renamable;

    public MapProperty(final String key, final Map<String, Object> map, final boolean renamable) {
        super(key, map.get(key));
        this.map = map;
        this.key = key;
        // A null value leaves the type null until setValueType is called.
        this.valueType = getValue() != null ? getValue().getClass() : null;
        this.renamable = renamable;
    }

    @Override
    public final void setValue(final Object value) {
        map.put(key, value);
        setValue2(map.get(key));
    }

    @Override
    public final Class<?> getValueType() {
        return valueType;
    }

    /**
     * A key equal to the current one does nothing. Otherwise the value moves to newKey and
     * replaces any value already there, and the displayed name follows. The renamable flag is only
     * reported, never checked here.
     */
    public final void rename(final String newKey) {
        if (!newKey.equals(key)) {
            final Object value = map.remove(key);
            key = newKey;
            map.put(key, value);
            this.name = newKey;
        }
    }

    public final boolean isRenamable() {
        return renamable;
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
