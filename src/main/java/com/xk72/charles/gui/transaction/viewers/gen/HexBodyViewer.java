/*
 * Shows any part that has a body as a read-only hex and ASCII dump with line wrapping off.
 * createViewer reads the raw bytes, sets up a HexBodyViewerClosure pane built with this viewer,
 * loads the bytes into it and wraps it in a TextPaneViewer. When there are no bytes, null is
 * returned and no viewer is shown.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.editors2.TextPaneViewer;
import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.model.Transaction;

import org.eclipse.jdt.annotation.NonNull;

public class HexBodyViewer extends AbstractScrollPaneTransactionViewer {

    public HexBodyViewer() {
        super(TextPaneViewer.class);
    }

    @Override
    public final String getTitle() {
        return "Hex";
    }

    @Override
    public final boolean acceptsTransaction(@NonNull final Transaction transaction, final int where) {
        // There is no content-type check, so every part with a body is accepted.
        return hasBody(transaction, where);
    }

    @Override
    protected final ViewerContent createViewer(@NonNull final Transaction transaction, final int where) {
        final byte[] body;
        // Raw bytes are read instead of body text.
        if ((body = getBodyBytes(transaction, where)) != null) {
            final HexAsciiTextPane textPane;
            (textPane = new HexBodyViewerClosure(this)).setEditable(false);
            textPane.setLineWrap(false);

            UIUtils.configureTextPane(textPane, true);
            textPane.setBytes(body);

            return new TextPaneViewer(transaction, where, textPane);
        } else {
            return null;
        }
    }

    @Override
    public final int getSelectedRow() {
        return 0;
    }
}
