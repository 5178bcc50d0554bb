/*
 * Shows a JavaScript body reformatted in a syntax viewer. acceptsTransaction leaves the
 * content-type decision to BodyUtils.isJavaScript on the selected part's header text and also
 * requires a body. renderViewer reads the body text, formats it with JavaScriptFormatter, falls
 * back to the unformatted text if formatting fails, and passes the result with a text/javascript
 * content type to the shared helper.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.editors2.TextViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerUtils;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.lib.BodyUtils;
import com.xk72.util.format.FormatterException;
import com.xk72.util.format.JavaScriptFormatter;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaScriptBodyViewer extends AbstractBodyViewer {

    private static final Logger LOG = LoggerFactory.getLogger(JavaScriptBodyViewer.class);

    public JavaScriptBodyViewer() {
        // The public constructor makes the viewer not highlightable; subclasses can pass true
        // through the protected one.
        this(false);
    }

    protected JavaScriptBodyViewer(final boolean highlightable) {
        super(highlightable);
    }

    @Override
    public final String getTitle() {
        return "JavaScript";
    }

    @Override
    public final boolean acceptsTransaction(@NonNull final Transaction transaction, final int where) {
        // Both conditions must hold: the header text is recognised as JavaScript and a body is
        // present.
        return BodyUtils.isJavaScript(TransactionViewerUtils.getHeaderText(transaction, where)) && hasBody(transaction, where);
    }

    private TextViewer renderViewer(@NonNull final Transaction transaction, final int where) {
        final String s = getBodyText(transaction, where);
        if (s != null) {
            String body = s;
            try {
                body = JavaScriptFormatter.format(body);
            } catch (final FormatterException e) {
                // On failure, body still holds the original text, so unformatted script is shown
                // instead of no viewer.
                LOG.warn("Failed to format JavaScript", e);
            }

            return createViewer(transaction, where, body, "text/javascript");
        } else {
            // With no body text there is nothing to show, and null is returned.
            return null;
        }
    }

    @Override
    protected final ViewerContent createViewer(@NonNull final Transaction transaction, final int where) {
        return renderViewer(transaction, where);
    }

    @Override
    public final ViewerContentType getContentType() {
        return ViewerContentType.JAVASCRIPT;
    }
}
