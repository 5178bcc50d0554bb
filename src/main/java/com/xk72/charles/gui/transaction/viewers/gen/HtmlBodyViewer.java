/*
 * Shows an HTML body reformatted with tab indentation in a syntax viewer. A part is accepted only
 * when its header text equals text/html and it has a body. The beautified text is then passed with
 * a text/html content type to the shared helper.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerUtils;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;

import io.beautifier.html.HTMLBeautifier;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlBodyViewer extends AbstractBodyViewer {

    private static final Logger LOG = LoggerFactory.getLogger(HtmlBodyViewer.class);

    public HtmlBodyViewer() {
        // Defaults to a viewer that is not highlightable.
        this(false);
    }

    protected HtmlBodyViewer(final boolean highlightable) {
        super(highlightable);
    }

    @Override
    public final String getTitle() {
        return "HTML";
    }

    @Override
    public final ViewerContentType getContentType() {
        return ViewerContentType.HTML;
    }

    @Override
    public final boolean acceptsTransaction(@NonNull final Transaction transaction, final int where) {
        String mimeType;
        // Case-sensitive exact match, so a value that carries a charset parameter is not accepted.
        return (mimeType = TransactionViewerUtils.getHeaderText(transaction, where)) != null && mimeType.equals("text/html") && hasBody(transaction, where);
    }

    @Override
    protected final ViewerContent createViewer(@NonNull final Transaction transaction, final int where) {
        // The beautified text, not the original body, is what the viewer displays.
        final String html = HTMLBeautifier.beautify(getBodyText(transaction, where),
                HTMLBeautifier.options().indent_with_tabs(Boolean.TRUE).build());
        return createViewer(transaction, where, html, "text/html");
    }
}
