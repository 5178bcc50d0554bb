package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.model.Transaction;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents the content of a viewer for a specific transaction.
 */
public interface ViewerContent {

    /**
     * Gets the transaction that this viewer content represents.
     *
     * @return the transaction
     */
    @NonNull
    Transaction getTransaction();

    /**
     * Gets the position within the transaction.
     *
     * @return the position
     */
    int getPosition();

    /**
     * Gets the main content component to display.
     *
     * @return the main content component
     */
    @NonNull
    JComponent getComponent();

    /**
     * Gets the optional header component.
     *
     * @return the header component, or null if none
     */
    @Nullable
    default JComponent getHeaderComponent() {
        // Every optional component defaults to null, so a caller must check for null before adding
        // it to a layout.
        return null;
    }

    /**
     * Gets the optional footer component.
     *
     * @return the footer component, or null if none
     */
    @Nullable
    default JComponent getFooterComponent() {
        return null;
    }

    /**
     * Gets the optional toolbar component.
     *
     * @return the toolbar component, or null if none
     */
    @Nullable
    default JComponent getToolbarComponent() {
        return null;
    }

    /**
     * Gets the optional status component.
     *
     * @return the status component, or null if none
     */
    @Nullable
    default JComponent getStatusComponent() {
        return null;
    }

    /**
     * Called when this content is hidden.
     */
    default void onHidden() {
        // Default: no-op
    }

    /**
     * Selects a hit within this viewer's content.
     *
     * @param hit the hit to select
     */
    void selectHit(@NonNull ModelNodeHit hit);

    /**
     * Gets the label for this content.
     *
     * @return the label
     */
    String getLabel();

    /**
     * Sets the label for this content.
     *
     * @param label the label to set
     */
    void setLabel(String label);
}
