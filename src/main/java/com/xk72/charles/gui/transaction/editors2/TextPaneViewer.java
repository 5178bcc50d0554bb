/*
 * Adapts a caller-built JTextPane as a text viewer. Text is read through TextViewer via
 * getTextComponent, find hits select a character range, and the pane itself, with no scroll pane,
 * is the displayed component. No document listener is attached here, so this class never sets the
 * dirty flag.
 */
package com.xk72.charles.gui.transaction.editors2;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.model.Transaction;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

public class TextPaneViewer extends TextViewer {
    private final @NonNull JTextComponent textPane;

    public TextPaneViewer(@NonNull Transaction t, int index, @NonNull JTextPane textPane) {
        super(t, index);
        this.textPane = textPane;
    }

    @Override
    protected final JTextComponent getTextComponent() {
        return this.textPane;
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return textPane;
    }

    @Override
    public final void selectHit(@NonNull ModelNodeHit nodeHit) {
        textPane.grabFocus();
        textPane.select(nodeHit.getStart(), nodeHit.getEnd());
    }
}
