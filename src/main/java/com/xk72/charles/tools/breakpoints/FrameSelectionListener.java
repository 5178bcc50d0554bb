/*
 * Keeps the breakpoints frame's detail view in step with the sequence navigator's selection.
 */
package com.xk72.charles.tools.breakpoints;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FrameSelectionListener implements ChangeListener {
    private BreakpointsFrame frame;

    FrameSelectionListener(BreakpointsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        BreakpointHit[] selected;
        if ((selected = this.frame.sequenceNav.getSelectedObjects()) != null) {
            // Exactly one hit is shown; an empty or multiple selection clears the view.
            if (selected.length == 1) {
                BreakpointHit sel = selected[0];
                frame.showBreakpoint(sel);
            } else {
                frame.clear();
            }
        } else {
            frame.clear();
            // With no selection array at all, it falls back to selecting the builder's first entry
            // if there is one.
            if (!frame.builder.isEmpty()) {
                frame.sequenceNav.selectObject(frame.builder.getFirst());
            }
        }
    }
}
