/*
 * Helpers for viewers that show or edit one HTTP message body of a transaction, where bit 1 of the
 * flags argument picks the request and any other value picks the response. Reads go through
 * selectHeaders and the decoded body accessors, and getHeaderText and getBodyText format their
 * results with BodyUtils. Writes go through setBodyText into setBody, which stores bytes marked as
 * decoded and then rewrites the length headers to match. The TransactionViewer methods here give
 * default answers: no content type, no row for a search hit, and an exception from showHit.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer$ViewerContentType;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.gui.utils.TableUtils$TableOptions;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.BodyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractBodyViewer implements TransactionViewer {

    /**
     * Shared empty byte array.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    @Override
    public TransactionViewer$ViewerContentType getContentType() {
        return null;
    }

    @Override
    public int getSelectedRow() {
        return 100;
    }

    @Override
    public Integer findRowForHit(@NonNull final ModelNodeHit hit) {
        return null;
    }

    /**
     * Search hits cannot be shown by default, so a subclass that supports find must override this.
     */
    @Override
    public void showHit(@NonNull final ModelNodeHit hit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean toggleSearch(final boolean visible) {
        return true;
    }

    /**
     * Bit 1 decides the side, so flags of 1 or 3 select the request headers, while 0 or 2 select
     * the response headers.
     */
    protected static Fields selectHeaders(final Transaction transaction, final int requestOrResponseFlags) {
        if ((requestOrResponseFlags & 1) != 0) {
            return transaction.getRequestHeader();
        }
        return transaction.getResponseHeader();
    }

    /**
     * Returns null when the chosen side has no header fields; the request flag and the path are
     * passed on so the formatter can treat a request's header block differently from a response's.
     */
    protected static String getHeaderText(final Transaction transaction, final int requestOrResponseFlags) {
        final Fields fields = selectHeaders(transaction, requestOrResponseFlags);
        if (fields != null) {
            return BodyUtils.formatHeaders(fields, (requestOrResponseFlags & 1) != 0, transaction.getPath());
        }
        return null;
    }

    /**
     * A decoding failure is turned into an empty array, so callers never see the IOException and
     * cannot tell a failed decode from an empty body.
     */
    protected static byte[] getBodyBytes(final Transaction transaction, final int requestOrResponseFlags) {
        try {
            if ((requestOrResponseFlags & 1) != 0) {
                return transaction.getDecodedRequestBody();
            }
            return transaction.getDecodedResponseBody();
        } catch (final IOException e) {
            return new byte[0];
        }
    }

    /**
     * Headers may be null here, and they are passed to the formatter as they are; only a null body
     * makes this return null.
     */
    protected String getBodyText(final Transaction transaction, final int requestOrResponseFlags) {
        final Fields fields = selectHeaders(transaction, requestOrResponseFlags);
        final byte[] bytes = getBodyBytes(transaction, requestOrResponseFlags);
        if (bytes != null) {
            return BodyUtils.formatMessage(fields, bytes);

        }
        return null;
    }

    /**
     * Get the body stream with decoded content.
     *
     * @param transaction the transaction
     * @param requestOrResponseFlags bit 1 set for the request, otherwise the response
     * @return an InputStream with decoded content
     */
    protected final InputStream getBodyStream(final Transaction transaction, final int requestOrResponseFlags) {
        try {
            if ((requestOrResponseFlags & 1) != 0) {
                return transaction.getDecodedRequestBodyStream();
            }
            return transaction.getDecodedResponseBodyStream();
        } catch (final IOException e) {
            return new EmptyInputStream();
        }
    }

    /**
     * Check if the transaction has a body for the given request/response flag.
     *
     * @param transaction the transaction
     * @param requestOrResponseFlags bit 1 set for the request, otherwise the response
     * @return true if the body exists
     */
    protected boolean hasBody(final Transaction transaction, final int requestOrResponseFlags) {
        if ((requestOrResponseFlags & 1) != 0) {
            return transaction.hasRequestBody();
        }
        return transaction.hasResponseBody();
    }

    protected static void setBodyText(final Transaction transaction,
                                      final int requestOrResponseFlags,
                                      final String text) {
        byte[] bytes = null;
        // Null or empty text leaves bytes null, which setBody treats as removing the body.
        if (text != null && text.length() > 0) {
            final Fields fields = selectHeaders(transaction, requestOrResponseFlags);
            final byte[] bodyBytes = getBodyBytes(transaction, requestOrResponseFlags);
            // The current headers and decoded body go through BodyUtils.applyEncoding, and the
            // result is handed with the new text to encodeText; when the headers or the body are
            // missing, null is passed instead.
            bytes = BodyUtils.encodeText(fields != null && bodyBytes != null ? BodyUtils.applyEncoding(fields, bodyBytes)
                    : null, text);
        }

        setBody(transaction, requestOrResponseFlags, bytes);
    }

    protected static void setBody(final Transaction transaction, final int requestOrResponseFlags, byte[] bytes) {
        // A missing body on a method that HttpUtils counts as bodyless is stored as the shared
        // empty array. The length header then reads 0 rather than being dropped.
        if (bytes == null && HttpUtils.isBodylessMethod(transaction.getMethod())) {
            bytes = EMPTY_BYTES;
        }

        if ((requestOrResponseFlags & 1) != 0) {
            transaction.setRequestBody(bytes);
            // The new bytes are plain content, so the side is flagged as decoded and they are not
            // decoded a second time.
            transaction.setRequestBodyDecoded(true);
        } else {
            transaction.setResponseBody(bytes);
            transaction.setResponseBodyDecoded(true);
        }

        final Fields fields = selectHeaders(transaction, requestOrResponseFlags);
        if (fields != null) {
            // Transfer-Encoding is dropped because the body is now held whole with an explicit
            // length. For example, a 5-byte body leaves exactly one header, Content-Length: 5.
            fields.removeField("Transfer-Encoding");
            if (bytes != null) {
                fields.removeField("Content-Length");
                fields.addField("Content-Length", "" + bytes.length);
            } else {
                fields.removeField("Content-Length");
            }
        }
    }

    /**
     * Applies the shared table styling with only the custom-font option turned on.
     */
    protected void styleTable(final JTable table) {
        TableUtils.styleTableWithOptions(table, EnumSet.of(TableUtils$TableOptions.CustomFont));
    }
}
