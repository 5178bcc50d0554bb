/*
 * Flips proxy throttling on each menu click by reading the proxy manager's current setting and
 * writing its opposite.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ThrottlingToggleListener implements ActionListener {
    private CharlesContext context;

    ThrottlingToggleListener(CharlesContext context) {
        this.context = context;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        context.getProxyManager().setThrottling(!context.getProxyManager().isThrottling());
    }
}
