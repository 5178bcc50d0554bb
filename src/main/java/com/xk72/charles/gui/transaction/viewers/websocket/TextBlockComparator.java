/*
 * Orders InlineText pieces by absolute baseline y, then by absolute x (the parent's x plus the
 * text's offset). For example, two pieces on one baseline at x 10 and 30 compare as -1; equal
 * positions give 0.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import java.util.Comparator;

import org.xhtmlrenderer.render.InlineLayoutBox;
import org.xhtmlrenderer.render.InlineText;

final class TextBlockComparator implements Comparator {
    @Override
    public final int compare(Object x, Object y) {
        InlineText b1 = (InlineText) x;
        InlineText b2 = (InlineText) y;
        InlineLayoutBox parent1 = b1.getParent();
        int lx1 = parent1.getAbsX() + b1.getX();
        int ly1 = parent1.getAbsY() + parent1.getBaseline();
        InlineLayoutBox parent2 = b2.getParent();
        int lx2 = parent2.getAbsX() + b2.getX();
        int ly2 = parent2.getAbsY() + parent2.getBaseline();
        if (ly1 < ly2) {
            return -1;
        } else if (ly2 < ly1) {
            return 1;
        } else {
            if (lx1 < lx2) {
                return -1;
            } else if (lx2 < lx1) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
