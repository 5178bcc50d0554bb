/*
 * Exposes a cookie's Secure flag as a property row. getValue returns it as a Boolean, and setValue
 * casts the edited value to Boolean and stores it.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.Cookie;

final class SecureCookieProperty extends EditableEntry {
    SecureCookieProperty(CookieTreeTableModel model, Cookie cookie, String name) {
        super(cookie, name);
    }

    @Override
    public final Object getValue() {
        return cookie.isSecure();
    }

    @Override
    public final void setValue(Object value) {
        cookie.setSecure((Boolean) value);
    }
}
