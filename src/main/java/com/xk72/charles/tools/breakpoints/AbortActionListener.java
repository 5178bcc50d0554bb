/*
 * Aborts the breakpoint currently shown in the editor panel when its action fires, waking the
 * proxy thread waiting on that hit.
 */
package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AbortActionListener implements ActionListener {
    private BreakpointEditorBase panel;

    AbortActionListener(BreakpointEditorBase breakpointEditorPanel) {
        this.panel = breakpointEditorPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        BreakpointHit breakpoint;
        if ((breakpoint = (BreakpointHit) panel.getCurrentBreakpoint()) != null) {
            // Holds the hit's monitor, which notifyAll requires and which the waiting thread also
            // locks.
            synchronized (breakpoint) {
                breakpoint.abort();
                breakpoint.complete();
                breakpoint.notifyAll();
            }
        }
    }
}
