/*
 * Shows a CSS body as reformatted, tab-indented text in a syntax viewer. acceptsTransaction
 * requires the header text of the selected part to equal text/css and a body to exist.
 * createViewer then reads the body as text, runs it through CSSBeautifier and hands the result to
 * the shared helper with a text/css content type.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.editors2.TextViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerUtils;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;
import com.xk72.util.format.FormatterException;

import io.beautifier.css.CSSBeautifier;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSSBodyViewer extends AbstractBodyViewer {

    private static final Logger LOG = LoggerFactory.getLogger(CSSBodyViewer.class);

    /**
     * The public constructor makes the viewer not highlightable; subclasses can pass true through
     * the protected one.
     */
    public CSSBodyViewer() {
        this(false);
    }

    protected CSSBodyViewer(final boolean highlightable) {
        super(highlightable);
    }

    @Override
    public final ViewerContentType getContentType() {
        return ViewerContentType.CSS;
    }

    @Override
    public final String getTitle() {
        return "CSS";
    }

    @Override
    public final boolean acceptsTransaction(@NonNull final Transaction transaction, final int where) {
        String mimeType;
        // This is an exact, case-sensitive match, so a value such as text/css; charset=utf-8 fails
        // the equals test.
        return (mimeType = TransactionViewerUtils.getHeaderText(transaction, where)) != null && mimeType.equals("text/css") && hasBody(transaction, where);
    }

    private TextViewer renderViewer(@NonNull final Transaction transaction, final int where) {
        final String s = getBodyText(transaction, where);
        if (s != null) {
            String body = s;
            try {
                body = CSSBeautifier.beautify(body, CSSBeautifier.options().indent_with_tabs(Boolean.TRUE).build());
            } catch (final FormatterException e) {
                // If formatting fails, body still holds the unformatted text, so the stylesheet is
                // shown as received.
                LOG.warn("Failed to format CSS", e);
            }

            return createViewer(transaction, where, body, "text/css");
        } else {
            // With no body text, no viewer is created and the caller receives null.
            return null;
        }
    }

    @Override
    protected final ViewerContent createViewer(@NonNull final Transaction transaction, final int where) {
        return renderViewer(transaction, where);
    }
}
