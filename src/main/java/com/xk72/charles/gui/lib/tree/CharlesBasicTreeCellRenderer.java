/*
 * Renders a tree cell as plain text in one of two fonts. After the default renderer fills in the
 * cell, apply overrides the foreground for unselected rows, uses bold for expanded branch nodes,
 * drops the icon and sets a one-pixel left inset. Both fonts are derived once, on first use, from
 * the renderer's font.
 */
package com.xk72.charles.gui.lib.tree;

import com.xk72.charles.gui.utils.TableStyler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CharlesBasicTreeCellRenderer extends DefaultTreeCellRenderer {

    private Font normalFont;
    private Font emphasisedFont;

    protected Border border = new EmptyBorder(0, 1, 0, 0);

    /**
     * Falls back to a plain 10-point Dialog font when none is set, and the bold copy keeps the
     * same family and size. Both results are cached, so later setFont calls, including those in
     * apply, never change them.
     */
    private void deriveFonts() {
        Font font = getFont();
        if (font == null)
            font = new Font("Dialog", Font.PLAIN, 10);
        normalFont = new Font(font.getFamily(), font.getStyle(), font.getSize());
        emphasisedFont = new Font(font.getFamily(), Font.BOLD, font.getSize());
    }

    protected Font normalFont() {
        if (normalFont == null)
            deriveFonts();
        return normalFont;
    }

    protected Font emphasisedFont() {
        if (emphasisedFont == null)
            deriveFonts();
        return emphasisedFont;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        apply(expanded, leaf, sel);
        return this;
    }

    protected void apply(boolean expanded, boolean leaf, boolean sel) {
        if (!sel) {
            if (TableStyler.isStriped(this))
                setForeground(Color.lightGray);
            else
                setForeground(Color.darkGray);
        }

        if (!leaf && expanded)
            setFont(emphasisedFont());
        else
            setFont(normalFont());

        setIcon(null);

        setBorder(border);
    }
}
