/*
 * Base for viewers that show a transaction body as text. Subclasses turn the body into a string
 * and pass it to createViewer, which wraps it in a SyntaxViewer along with the highlightable flag
 * fixed at construction. The same flag decides whether highlightSelection copies edited text back
 * into the transaction.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.transaction.editors2.SyntaxViewer;
import com.xk72.charles.gui.transaction.editors2.TextViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractBodyViewer extends AbstractScrollPaneTransactionViewer {

    private boolean highlightable;

    public AbstractBodyViewer(final boolean highlightable) {
        super(TextViewer.class);
        this.highlightable = highlightable;
    }

    /**
     * Shared by the text subclasses; the content type string they pass selects how the
     * SyntaxViewer treats the text.
     */
    protected final TextViewer createViewer(@NonNull final Transaction transaction, final int where, final String text, final String contentType) {
        return new SyntaxViewer(transaction, where, highlightable, text, contentType);
    }

    @Override
    public final Integer findRowForHit(@NonNull final ModelNodeHit hit) {
        // Hits whose where value is 2 or 8 map to row 0; every other hit yields null rather than a
        // row.
        if (hit.getWhere() == 2 || hit.getWhere() == 8) {
            return 0;
        } else {
            return null;
        }
    }

    @Override
    protected final boolean highlightSelection(final boolean select, @NonNull final ViewerContent viewerContent) {
        final TextViewer viewer = (TextViewer) viewerContent;
        if (highlightable) {
            // write edited text back into the transaction
            if (viewer.isDirty()) {
                final String newBody = viewer.getText2();
                // The transaction and position come from the viewer itself, so the text is written
                // back to the part the viewer was built for.
                setBodyText(viewer.getTransaction(), viewer.getPosition(), newBody);
            }
        }

        // Returns true whether or not any text was written back.
        return true;
    }
}
