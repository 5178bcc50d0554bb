/*
 * Adds drag-to-select text to an XHTML panel. The mouse listener calls selectionStart when the
 * left button is pressed, updateSelection on each drag, and selectionEnd on release. Each update
 * rebuilds the drag rectangle from the anchor point. It then clears the previous selection on the
 * box tree, marks the boxes that lie wholly inside the rectangle, and shows a dashed outline that
 * paintComponent draws from selectionArea. getSelectedText gathers the selected text pieces in
 * reading order, and the transfer handler exports that text for copy.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.render.Box;
import org.xhtmlrenderer.render.InlineLayoutBox;
import org.xhtmlrenderer.render.InlineText;
import org.xhtmlrenderer.render.LineBox;
import org.xhtmlrenderer.render.RenderingContext;

@SuppressWarnings({"unchecked", "deprecation"})
public class SelectAwareXHTMLPanel extends SafeXHTMLPanel {
    // Platform separator placed between text from different lines; endsWithLineSeparator also
    // checks for it.
    private static final String lineSeparator = System.getProperty("line.separator");

    // Outline drawn by paintComponent. It is null when no drag is in progress. It holds its own
    // copy of the bounds, so changing dragArea has no effect until setSelectionArea is called.
    private Rectangle selectionArea;
    // Sorts pieces top to bottom and then left to right, so joining them follows reading order.
    private final Comparator<? super InlineText> textBlockComparator = new TextBlockComparator();

    public SelectAwareXHTMLPanel() {
        super();
    }

    public SelectAwareXHTMLPanel(UserAgentCallback uac) {
        super(uac);
    }

    // Hook for subclasses; returning null means the mouse listener never shows a popup.
    protected SelectAwareXHTMLPopupMenu createPopupMenu() {
        return null;
    }

    @Override
    protected void init() {
        super.init();
        // One listener object receives both button events and drag events.
        SelectionMouseListener mouseListener = new SelectionMouseListener(this, createPopupMenu());
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);

        // Lets the panel take keyboard focus, which the mouse listener requests on each press.
        setFocusable(true);
        addComponentListener(new PanelComponentListener(this));

        setTransferHandler(new TransferHandler() {
            @Override
            public int getSourceActions(JComponent c) {
                return COPY_OR_MOVE;
            }

            @Override
            protected Transferable createTransferable(JComponent c) {
                // The text is read from the selection as it stands when the transfer starts.
                String selectedText = getSelectedText();
                return new StringTransferable(selectedText);
            }
        });
    }

    // Walks the render tree for selected text pieces, sorts them and joins them. For example,
    // "Hello" followed by "world" on a lower baseline gives "Hello", a line separator, then
    // "world"; on the same baseline it gives "Hello    world". No selection gives "".
    public String getSelectedText() {
        List<InlineText> blocks = new ArrayList<InlineText>();
        collectSelectedText(blocks, getRootBox());
        Collections.sort(blocks, textBlockComparator);
        StringBuffer sb = new StringBuffer();
        InlineText prev = null;
        for (InlineText block : blocks) {
            if (prev != null) {
                InlineLayoutBox prevBox = prev.getParent();
                InlineLayoutBox block1 = block.getParent();
                // The list is sorted, so a piece either has a lower baseline (greater y) than the
                // one before it and starts a new line, or shares its baseline.
                if (prevBox.getAbsY() + prevBox.getBaseline() < block1.getAbsY() + block1.getBaseline()) {
                    // Skipped when a piece already ended with a separator, so separators are not
                    // doubled.
                    if (!endsWithLineSeparator(sb)) {
                        sb.append(lineSeparator);
                    }
                } else {
                    if (!endsWithLineSeparator(sb)) {
                        sb.append("    ");
                    }
                }
            }

            sb.append(block.getSelection());
            prev = block;
        }
        return sb.toString();
    }

    private static boolean endsWithLineSeparator(StringBuffer sb) {
        // A buffer shorter than the separator, including the empty buffer, cannot end with it.
        if (sb.length() < lineSeparator.length()) {
            return false;
        }
        for (int i = 0; i < lineSeparator.length(); i++) {
            // Compares the buffer's tail one char at a time; with "\r\n" this checks the last two
            // chars.
            if (sb.charAt(i + sb.length() - lineSeparator.length()) != lineSeparator.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    // Recursion matches selectWithin: inline boxes hold a mix of child boxes and text, and line
    // boxes keep non-flow content apart from getChildren, so both lists are visited.
    private void collectSelectedText(List<InlineText> result, Box box) {
        if (box instanceof InlineLayoutBox) {
            for (Object o : ((InlineLayoutBox) box).getInlineChildren()) {
                if (o instanceof Box) {
                    collectSelectedText(result, (Box) o);
                } else if (o instanceof InlineText) {
                    if (((InlineText) o).isSelected()) {
                        result.add((InlineText) o);
                    }
                }
            }
        } else if (box instanceof LineBox) {
            for (Object o : ((LineBox) box).getNonFlowContent()) {
                collectSelectedText(result, (Box) o);
            }
            for (Object o : box.getChildren()) {
                collectSelectedText(result, (Box) o);
            }
        } else {
            for (Object o : box.getChildren()) {
                collectSelectedText(result, (Box) o);
            }
        }
    }

    private void setSelectionArea(Rectangle area) {
        // Repaints the old outline's region first, so its dashes are erased before the rectangle
        // moves.
        if (selectionArea != null) {
            repaintSelection(selectionArea);
        }
        if (area == null) {
            selectionArea = null;
        } else {
            if (selectionArea == null) {
                selectionArea = new Rectangle(area);
            } else {
                selectionArea.setBounds(area);
            }
            repaintSelection(selectionArea);
        }
    }

    private void repaintSelection(Rectangle r) {
        // Pads 2 pixels on each side so the stroke, drawn on the rectangle's edge, is fully
        // repainted.
        repaint(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
    }

    @Override
    public void paintComponent(Graphics graphics) {
        // The hint is set before super paints, so the rendered document is antialiased as well as
        // the outline.
        if (graphics instanceof Graphics2D) {
            ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        super.paintComponent(graphics);

        Rectangle r = selectionArea;
        if (r != null) {
            graphics.setColor(Color.DARK_GRAY);
            ((Graphics2D) graphics).setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, new float[]{4, 2}, 2));
            graphics.drawRect(r.x, r.y, r.width, r.height);
        }
    }

    // clear recursively selected areas
    public void clearSelection(Box root, CssContext ctx) {
        // The box tree's clearSelection fills this list. Only those boxes' border edges are
        // repainted, not the whole panel.
        ArrayList<Box> selectedBoxes = new ArrayList<Box>();
        root.clearSelection(selectedBoxes);
        for (Box b : selectedBoxes) {
            repaint(b.getPaintingBorderEdge(ctx));
        }
    }

    // Anchor of the current drag, set by selectionStart.
    private int dragStartX = 0;
    private int dragStartY = 0;
    private boolean dragging = false;
    // Reused for every drag event, so no rectangle is allocated per move.
    private final Rectangle dragArea = new Rectangle();
    // Zero-size rectangle at the pointer, used to scroll the pointer into view.
    private final Rectangle visiblePoint = new Rectangle();

    public void selectionStart(int x, int y) {
        dragStartX = x;
        dragStartY = y;
        dragging = true;
    }

    public void selectionEnd(int x, int y) {
        // Removes only the outline; the selected boxes stay selected so their text can still be
        // copied.
        dragging = false;
        setSelectionArea(null);
    }

    private void scrollWhileDragging(int dx, int dy) {
        if (dragging) {
            updateSelection(visiblePoint.x + dx, visiblePoint.y + dy);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    // Normalises the rectangle for any drag direction. For example, anchor (100,50) and pointer
    // (40,80) give x=40, width=60, y=50, height=30.
    public void updateSelection(int x, int y) {
        if (x > dragStartX) {
            dragArea.x = dragStartX;
            dragArea.width = x - dragStartX;
        } else {
            dragArea.x = x;
            dragArea.width = dragStartX - x;
        }
        if (y > dragStartY) {
            dragArea.y = dragStartY;
            dragArea.height = y - dragStartY;
        } else {
            dragArea.y = y;
            dragArea.height = dragStartY - y;
        }

        RenderingContext ctx = getSharedContext().newRenderingContextInstance();
        Box root = getRootBox();

        // The whole selection is cleared and rebuilt on every move, so shrinking the drag
        // deselects boxes.
        clearSelection(root, ctx);

        setSelectionArea(dragArea);
        selectWithin(dragArea, ctx, root);
        repaint(dragArea);

        visiblePoint.setLocation(x, y);
        // Keeps the pointer visible, so dragging past the viewport edge scrolls the panel.
        scrollRectToVisible(visiblePoint);
    }

    // A box whose painting border edge lies wholly inside the area is selected with selectAll, and
    // recursion stops there. A box that only partly overlaps is searched further, so its text is
    // selected only through descendants that fit wholly inside.
    private void selectWithin(Rectangle area, CssContext ctx, Box root) {
        if (area.contains(root.getPaintingBorderEdge(ctx))) {
            root.selectAll();
            return;
        }
        if (root instanceof InlineLayoutBox) {
            for (Object o : ((InlineLayoutBox) root).getInlineChildren()) {
                if (o instanceof Box) {
                    selectWithin(area, ctx, (Box) o);
                }
            }
        }
        if (root instanceof LineBox) {
            for (Object o : ((LineBox) root).getNonFlowContent()) {
                selectWithin(area, ctx, (Box) o);
            }
        }
        for (Object o : root.getChildren()) {
            selectWithin(area, ctx, (Box) o);
        }
    }
}
