/*
 * Delivers a breakpoint hit to the breakpoints window, reusing the tool's open frame or creating a
 * new one and registering it with the main window. Without a main window, it reports an error
 * instead.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.NoCharlesFrameException;

final class BreakpointFireTask implements Runnable {
    private BreakpointHit hit;
    private BreakpointsTool tool;

    BreakpointFireTask(BreakpointsTool tool, BreakpointHit hit) {
        this.tool = tool;
        this.hit = hit;
    }

    @Override
    public final void run() {
        try {
            BreakpointsFrame breakpointsFrame;
            if ((breakpointsFrame = tool.frame) != null) {
                // Locked on the frame so the closed check and the add happen together.
                synchronized (breakpointsFrame) {
                    if (!tool.frame.isClosed()) {
                        tool.frame.addBreakpoint(hit);
                        return;
                    }
                }
            }
            // Reached when no frame exists or it was closed; a NoCharlesFrameException here skips
            // to the error report.
            CharlesFrame charlesFrame = CharlesFrame.getInstance();
            tool.frame = new BreakpointsFrame();
            charlesFrame.addFrame(tool.frame);
            (tool.frame).addBreakpoint(hit);
            charlesFrame.bringToFront();
            return;
        } catch (NoCharlesFrameException ignored) {
        }
        CharlesContext.getInstance().error("Breakpoint cannot fire in headless mode: " + hit);
    }
}
