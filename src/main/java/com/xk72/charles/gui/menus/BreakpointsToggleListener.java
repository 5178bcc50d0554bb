/*
 * Menu action handler that flips the breakpoints tool between active and inactive each time the
 * item is chosen.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BreakpointsToggleListener implements ActionListener {

    private IBreakpointsTool breakpointsTool;

    BreakpointsToggleListener(IBreakpointsTool breakpointsTool) {
        this.breakpointsTool = breakpointsTool;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        // Reads the current state and activates its opposite, so an active tool becomes inactive
        // and an inactive one becomes active.
        breakpointsTool.activate(!breakpointsTool.isActive());
    }
}
