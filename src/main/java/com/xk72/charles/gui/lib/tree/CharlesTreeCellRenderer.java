/*
 * Renders tree cells with icons and a fading background highlight. A value implementing
 * TreeCellDecorator styles the renderer itself; any other value gets a generic, open-folder or
 * closed-folder icon. When the tree is a HighlightTree, the node's current highlight level is
 * stored here and later read by getBackgroundNonSelectionColor while the cell paints. That method
 * blends the normal background toward translucent yellow by that level.
 */
package com.xk72.charles.gui.lib.tree;

import com.xk72.charles.gui.utils.IconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CharlesTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Per-cell state: it is written while a cell is configured and read while that same cell
     * paints, so configuring and painting must happen in that order for each value.
     */
    private float highlight = 0;
    private static final Color highlightColor = new Color(255, 255, 0, 128);

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        if (value != null) {

            if (value instanceof TreeCellDecorator) {
                ((TreeCellDecorator) value).decorate(this, tree);
            }
            else if (leaf) {
                setIcon(IconLoader.load("generic", tree));
            }
            else if (expanded) {
                setIcon(IconLoader.load("folderopen", tree));
            }
            else {
                setIcon(IconLoader.load("folderclosed", tree));
            }

            // Runs after decoration, so the cell is drawn in the tree's font.
            setFont(null);

            if ((tree instanceof HighlightTree)) {
                highlight = ((HighlightTree) tree).getHighlightLevel(value);
            }
            else {
                highlight = 0;
            }

        }
        else {
            setIcon(null);
        }

        return this;
    }


    public Color getBackgroundNonSelectionColor() {
        Color bg = super.getBackgroundNonSelectionColor();

        if (highlight > 0) {
            int r, g, b, a;

            if (bg == null || bg.getAlpha() == 0) {
                r = 255;
                g = 255;
                b = 255;
                a = 0;
            }
            else {
                r = bg.getRed();
                g = bg.getGreen();
                b = bg.getBlue();
                a = bg.getAlpha();
            }

            // Each channel is a linear blend by highlight. On opaque white at 0.5, red stays 255,
            // blue becomes 255+(int)(-127.5)=128 and alpha becomes 192. On a transparent
            // background at 1.0, the result is the highlight colour itself.
            r = r + (int) ((highlightColor.getRed() - r) * highlight);
            g = g + (int) ((highlightColor.getGreen() - g) * highlight);
            b = b + (int) ((highlightColor.getBlue() - b) * highlight);
            a = a + (int) ((highlightColor.getAlpha() - a) * highlight);

            return new Color(r, g, b, a);
        }
        else {
            return bg;
        }
    }

    /**
     * Once an application colour is in place, an incoming look-and-feel colour is ignored.
     */
    public void setBackgroundNonSelectionColor(Color newColor) {
        Color current = super.getBackgroundNonSelectionColor();
        if (current == null || (current instanceof ColorUIResource)) {
            // set this if we had no color before, or have a look and feel color
            super.setBackgroundNonSelectionColor(newColor);
        }
        else if (!(newColor instanceof ColorUIResource)) {
            // if the new color is not a look and feel color, it was set explicitly by application code
            super.setBackgroundNonSelectionColor(newColor);
        }
    }
}
