/*
 * Adds text reading and a one-way dirty flag to BaseViewer for viewers that wrap a Swing text
 * component supplied by subclasses.
 */
package com.xk72.charles.gui.transaction.editors2;

import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.charles.model.Transaction;

public abstract class TextViewer extends BaseViewer {
    /**
     * Starts false, and markDirty only ever sets it to true; nothing here clears it.
     */
    private boolean dirty;

    public TextViewer(@NonNull Transaction t, int index) {
        super(t, index);
    }

    protected abstract JTextComponent getTextComponent();

    public final String getText2() {
        return this.getTextComponent().getText();
    }

    public final boolean isDirty() {
        return dirty;
    }

    protected final void markDirty() {
        this.dirty = true;
    }
}
