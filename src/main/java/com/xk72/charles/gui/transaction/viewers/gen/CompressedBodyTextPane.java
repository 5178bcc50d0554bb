/*
 * Hex and ASCII text pane for the compressed body viewer, in which scrolling a region into view is
 * disabled.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;

import java.awt.Rectangle;

class CompressedBodyTextPane extends HexAsciiTextPane {
    final CompressedBodyViewer viewer;

    CompressedBodyTextPane(CompressedBodyViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Empty override: calls to scroll a rectangle into view do nothing and leave the scroll
     * position unchanged.
     */
    @Override
    public void scrollRectToVisible(Rectangle r) {

    }
}
