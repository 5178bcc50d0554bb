/*
 * Exposes a cookie's HttpOnly flag as an editable property row. Reads return a Boolean, and writes
 * cast the value to Boolean and set the flag on the cookie.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.Cookie;

final class HttpOnlyCookieProperty extends EditableEntry {
    HttpOnlyCookieProperty(CookieTreeTableModel model, Cookie cookie, String name) {
        super(cookie, name);
    }

    @Override
    public final Object getValue() {
        return cookie.isHttpOnly();
    }

    @Override
    public final void setValue(Object value) {
        cookie.setHttpOnly((Boolean) value);
    }
}
