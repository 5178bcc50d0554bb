/*
 * Tree navigator over breakpoint hits that allows one selected hit at a time (mode 1 is single
 * tree selection) and draws rows with the breakpoints cell renderer.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.gui.navigator.TreeNavigatorModel;

final class BreakpointSequenceNavigator extends TreeNavigator<BreakpointHit> {
    BreakpointSequenceNavigator(TreeNavigatorModel<BreakpointHit> model) {
        super(model, BreakpointHit.class);
        this.tree.getSelectionModel().setSelectionMode(1);
        this.tree.setCellRenderer(new BreakpointsTreeCellRenderer());
    }
}
