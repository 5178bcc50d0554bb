/*
 * Shows the selected part as plain text: the header block followed by the body. A part is accepted
 * if it has either headers or body bytes. When headers exist, the body is converted with
 * BodyUtils.bodyToString using those headers; otherwise the bytes go straight into a String.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerUtils;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyUtils;

import org.eclipse.jdt.annotation.NonNull;

public final class RawBodyViewer extends AbstractBodyViewer {

    public RawBodyViewer() {
        super(false);
    }

    @Override
    public final String getTitle() {
        return "Raw";
    }

    @Override
    public final boolean acceptsTransaction(@NonNull final Transaction transaction, final int where) {
        final Fields headers = TransactionViewerUtils.selectHeaders(transaction, where);
        // Unlike the typed viewers, this one accepts a part with headers and no body, or a body
        // with no headers.
        return headers != null || getBodyBytes(transaction, where) != null;
    }

    @Override
    protected final ViewerContent createViewer(@NonNull final Transaction transaction, final int selectedRow) {
        final Fields headers = TransactionViewerUtils.selectHeaders(transaction, selectedRow);
        final byte[] body = getBodyBytes(transaction, selectedRow);

        final StringBuffer buf = new StringBuffer();
        if (headers != null) {
            buf.append(headers.toString());
        }

        if (body != null) {
            if (headers != null) {
                // The headers are passed along so the body conversion can use them.
                buf.append(BodyUtils.bodyToString(headers, body));
            } else {
                // With no headers, the body is decoded with the platform default charset.
                buf.append(new String(body));
            }
        }

        // Null is returned only when both headers and body produced no text.
        if (buf.length() > 0) {
            return createViewer(transaction, selectedRow, buf.toString(), "text/plain");
        } else {
            return null;
        }
    }

    @Override
    public final int getSelectedRow() {
        return 0;
    }
}
