/*
 * Holds the transaction, position and label that viewers built on this class report through
 * ViewerContent, and subclasses supply the displayed component and hit selection. These accessors
 * are final, so the three values change only through the constructor and setLabel.
 */
package com.xk72.charles.gui.transaction.editors2;

import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;

import org.eclipse.jdt.annotation.NonNull;

public abstract class BaseViewer implements ViewerContent {
    private final @NonNull Transaction transaction;
    private final int index;
    /**
     * Stays null until setLabel is called, and getLabel returns whatever was last set, including
     * null.
     */
    private String text;

    public BaseViewer(@NonNull Transaction transaction, int index) {
        this.transaction = transaction;
        this.index = index;
    }

    @Override
    public final @NonNull Transaction getTransaction() {
        return transaction;
    }

    @Override
    public final int getPosition() {
        return index;
    }

    @Override
    public final String getLabel() {
        return text;
    }

    @Override
    public final void setLabel(String text) {
        this.text = text;
    }
}
