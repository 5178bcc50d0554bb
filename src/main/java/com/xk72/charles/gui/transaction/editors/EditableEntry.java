/*
 * Base for one named, editable field of a cookie: subclasses read and write the value on the
 * shared cookie, and toString yields the name for display.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.Cookie;

public abstract class EditableEntry {

    protected final Cookie cookie;

    private String name;

    public EditableEntry(Cookie cookie, String name) {
        this.cookie = cookie;
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    @Override
    public String toString() {
        return name;
    }
}
