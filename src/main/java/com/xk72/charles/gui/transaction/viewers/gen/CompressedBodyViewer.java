/*
 * Shows the raw, still-encoded bytes of a request or response body as hex and ASCII.
 * acceptsTransaction offers this view only when the chosen side has a body with a content encoding
 * that has not been decoded. createViewer loads that side's bytes into a non-editable,
 * non-wrapping CompressedBodyTextPane.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.editors2.TextPaneViewer;
import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.model.Transaction;

import org.eclipse.jdt.annotation.NonNull;

public class CompressedBodyViewer extends AbstractScrollPaneTransactionViewer {
    public CompressedBodyViewer() {
        super(TextPaneViewer.class);
    }

    @Override
    public final String getTitle() {
        return "Compressed";
    }

    @Override
    public final boolean acceptsTransaction(@NonNull Transaction t, int part) {
        // Without a body there is nothing to show, whatever the encoding.
        if (!hasBody(t, part)) {
            return false;
        }

        // bit 1 of part selects the request side
        if ((part & 1) != 0) {
            return (t.getRequestContentEncoding() != null && !t.isRequestBodyDecoded());
        } else {
            return (t.getResponseContentEncoding() != null && !t.isResponseBodyDecoded());
        }
    }

    @Override
    public final int getSelectedRow() {
        return 0;
    }

    @Override
    protected final ViewerContent createViewer(@NonNull Transaction t, int part) {
        final byte[] data;

        // Uses the same parity test as acceptsTransaction: an odd part reads the request body and
        // an even part the response body, so part 3 gives the request.
        if ((part & 1) != 0) {
            data = t.getRequestBody();
        } else {
            data = t.getResponseBody();
        }

        // A null body yields a null viewer instead of an empty pane.
        if (data != null) {
            final HexAsciiTextPane utb = new CompressedBodyTextPane(this);
            utb.setEditable(false);
            utb.setLineWrap(false);

            UIUtils.configureTextComponent(utb, true);
            utb.setBytes(data);

            return new TextPaneViewer(t, part, utb);
        }

        return null;
    }
}
