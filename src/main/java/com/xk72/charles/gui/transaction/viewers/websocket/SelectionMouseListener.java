/*
 * Turns mouse events into selection calls on the panel. A left-button press anchors a selection,
 * drags extend it, and release removes the outline. A left click clears the selection, and a
 * double-click selects the whole message div under the pointer. On the platform's popup trigger it
 * shows the panel's optional popup menu.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Element;
import org.xhtmlrenderer.render.Box;
import org.xhtmlrenderer.render.RenderingContext;

public final class SelectionMouseListener extends MouseInputAdapter {
    private final SelectAwareXHTMLPanel panel;
    private final SelectAwareXHTMLPopupMenu popupMenu;

    public SelectionMouseListener(SelectAwareXHTMLPanel panel, SelectAwareXHTMLPopupMenu popupMenu) {
        this.panel = panel;
        this.popupMenu = popupMenu;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {

            RenderingContext ctx = panel.getSharedContext().newRenderingContextInstance();
            Box root = panel.getRootBox();
            // Every left click first clears the earlier selection, whether or not it is a
            // double-click.
            panel.clearSelection(root, ctx);

            if (e.getClickCount() > 1) {
                // walk up to the enclosing message div
                Box box = panel.find(e);
                // Climbs document parents to the first non-anonymous box whose element is a div
                // with a class starting with "message ". That matches the markup built by
                // WebSocketTransactionViewer but not its "message-wrapper" div. If no box matches,
                // box ends up null and nothing is selected.
                while (box != null) {
                    if (!box.isAnonymous()) {
                        Element element = box.getElement();
                        if (element != null && "div".equals(element.getTagName()) && element.getAttribute("class").startsWith("message ")) {
                            break;
                        }
                    }
                    box = box.getDocumentParent();
                }
                if (box != null) {
                    box.selectAll();
                    panel.repaint(box.getPaintingBorderEdge(ctx));
                }
            }
        }
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // Focus is taken on a press of any button.
        if (!panel.isFocusOwner()) {
            panel.requestFocusInWindow();
        }
        if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
            panel.selectionStart(e.getX(), e.getY());
        }
        // The popup trigger is checked on both press and release, because platforms differ over
        // which of the two events carries it.
        if (e.isPopupTrigger() && e.getSource() == panel) {
            showPopup(e);
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        // Release ends the selection for any button, not only the left one.
        panel.selectionEnd(e.getX(), e.getY());
        if (e.isPopupTrigger() && e.getSource() == panel) {
            showPopup(e);
        }
    }

    private void showPopup(MouseEvent e) {
        if (popupMenu != null) {
            popupMenu.show(e);
        }
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
            panel.updateSelection(e.getX(), e.getY());
        }
    }
}
