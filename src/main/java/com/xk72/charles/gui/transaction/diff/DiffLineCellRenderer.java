/*
 * Renders one side of a side-by-side diff list: each DiffEntry holds a left and a right value with
 * their line indexes, and an instance built for one side picks its half, colors the row by entry
 * type and prefixes a line number. The color constants are also used by DiffJTreeTable.
 */
package com.xk72.charles.gui.transaction.diff;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

public class DiffLineCellRenderer extends DefaultListCellRenderer {

    /**
     * Each dark variant is derived from its base color with Color.darker and marks selected rows.
     */
    public static final Color GREEN = new Color(156, 250, 158);
    public static final Color GREEN_DARK = GREEN.darker();
    public static final Color RED = new Color(249, 113, 113);
    public static final Color RED_DARK = RED.darker();
    public static final Color ORANGE = new Color(252, 177, 109);
    public static final Color ORANGE_DARK = ORANGE.darker();

    /**
     * True to render the entry's left value and index, false for the right ones.
     */
    private final boolean left;

    public DiffLineCellRenderer(boolean left) {
        super();
        // Opaque so the background colors set below are actually painted.
        setOpaque(true);
        this.left = left;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof DiffEntry) {
            final DiffEntry entry = (DiffEntry)value;
            final Object line = left ? entry.getLeftValue() : entry.getRightValue();
            final int lineIndex = left ? entry.getLeftIndex() : entry.getRightIndex();
            // Foreground is set on every call because one renderer component is shared by all
            // rows.
            if (isSelected) {
                setForeground(Color.white);
            } else {
                setForeground(Color.black);
            }
            switch (entry.getType()) {
                // Type 1 colors the left side red and the right green; type 2 swaps them; type 3
                // is orange on both sides.
                case 1: {
                    if (isSelected) {
                        if (left) {
                            setBackground(RED_DARK);
                        } else {
                            setBackground(GREEN_DARK);
                        }
                    } else {
                        if (left) {
                            setBackground(RED);
                        } else {
                            setBackground(GREEN);
                        }
                    }
                    break;
                }
                case 2:
                    if (isSelected) {
                        if (left) {
                            setBackground(GREEN_DARK);
                        } else {
                            setBackground(RED_DARK);
                        }
                    } else {
                        if (left) {
                            setBackground(GREEN);
                        } else {
                            setBackground(RED);
                        }
                    }
                    break;
                case 3: {
                    if (isSelected) {
                        setBackground(ORANGE_DARK);
                    } else {
                        setBackground(ORANGE);
                    }
                    break;
                }
                default: {
                    if (isSelected) {
                        setBackground(UIManager.getColor("Table.selectionBackground"));
                    } else {
                        // A negative index means this side has no line for the entry.
                        if (lineIndex >= 0) {
                            setBackground(UIManager.getColor("Table.background"));
                        } else {
                            // no line on this side
                            setBackground(Color.lightGray);
                        }
                    }
                    break;
                }
            }
            if (lineIndex >= 0) {
                // Indexes are zero-based, so lineIndex 4 holding foo displays as 5, two spaces,
                // then foo.
                setText((lineIndex + 1) + "  " + line);
            } else {
                setText(" "); // still need the right height!
            }
        }
        return this;
    }
}
