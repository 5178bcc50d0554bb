/*
 * Pushes a tool's activation and deactivation events onto a menu item's checked state, so the item
 * follows changes made to the tool from anywhere.
 */
package com.xk72.charles.gui.tools;

import com.xk72.charles.tools.spi.lib.CharlesTool;
import com.xk72.charles.tools.spi.lib.ToolListener;

final class ToolActivationListener implements ToolListener {

    private ToolCheckBoxMenuItem menuItem;

    ToolActivationListener(ToolCheckBoxMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public final void toolActivated(CharlesTool tool) {
        menuItem.setSelected(true);
    }

    @Override
    public final void toolDeactivated(CharlesTool tool) {
        menuItem.setSelected(false);
    }
}
