/*
 * Resolves the panel's current breakpoint as edited, completing it and waking the thread waiting
 * on that hit.
 */
package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditActionListener implements ActionListener {
    private BreakpointEditorBase panel;

    EditActionListener(BreakpointEditorBase clone) {
        this.panel = clone;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        BreakpointHit hit;
        if ((hit = (BreakpointHit) panel.getCurrentBreakpoint()) != null) {
            synchronized (hit) {
                // The flag is set before complete so listeners and the waiting thread both see it.
                hit.markEdited();
                hit.complete();
                hit.notifyAll();
            }
        }
    }
}
