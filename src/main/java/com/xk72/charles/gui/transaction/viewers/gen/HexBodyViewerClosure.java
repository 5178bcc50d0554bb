/*
 * Hex and ASCII text pane for the hex body viewer, in which scrolling a rectangle into view is
 * disabled.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;

import java.awt.Rectangle;

class HexBodyViewerClosure extends HexAsciiTextPane {
    final HexBodyViewer viewer;

    HexBodyViewerClosure(HexBodyViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Empty override, so calls to scroll a region into view leave the scroll position unchanged.
     */
    @Override
    public void scrollRectToVisible(Rectangle r) {

    }
}
