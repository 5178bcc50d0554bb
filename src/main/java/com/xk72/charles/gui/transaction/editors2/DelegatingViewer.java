/*
 * Forwards each ViewerContent call it implements to a wrapped viewer, so the wrapper reports the
 * same transaction, position, components and label. Every method here is final, so a subclass can
 * only supply the interface methods not implemented here, such as the toolbar and status
 * components.
 */
package com.xk72.charles.gui.transaction.editors2;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class DelegatingViewer implements ViewerContent {
    /**
     * No null check is made, so every forwarded call depends on the constructor having been given
     * a viewer.
     */
    protected final ViewerContent delegate;

    public DelegatingViewer(ViewerContent delegate) {
        this.delegate = delegate;
    }

    @Override
    public final @NonNull Transaction getTransaction() {
        return delegate.getTransaction();
    }

    @Override
    public final int getPosition() {
        return delegate.getPosition();
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return delegate.getComponent();
    }

    @Override
    public final @Nullable JComponent getHeaderComponent() {
        return delegate.getHeaderComponent();
    }

    @Override
    public final @Nullable JComponent getFooterComponent() {
        return delegate.getFooterComponent();
    }

    @Override
    public final void onHidden() {
        delegate.onHidden();
    }

    @Override
    public final void selectHit(@NonNull ModelNodeHit nodeHit) {
        delegate.selectHit(nodeHit);
    }

    @Override
    public final String getLabel() {
        return delegate.getLabel();
    }

    /**
     * The label is stored only in the delegate, so the wrapper and the delegate always share one
     * label.
     */
    @Override
    public final void setLabel(String label) {
        delegate.setLabel(label);
    }
}
