/*
 * Shows a POST form body as an editable name/value table and writes the edits back to the
 * transaction. createViewer decodes the body, parses it into pairs and builds the table with
 * add/remove/move controls. isEnabled stops any cell edit, turns the parser back into the body and
 * resets the Content-Type header. The same parser instance is given to the table model and to the
 * target, which hands it back for the write.
 */
package com.xk72.charles.gui.transaction.editors.urlencoded;

import com.xk72.charles.gui.helper.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.table.MemoryJTable;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyUtils;

import javax.swing.JPanel;

import org.eclipse.jdt.annotation.NonNull;

public class UrlEncodedBodyEditor extends AbstractScrollPaneTransactionViewer {
    public UrlEncodedBodyEditor() {
        super(UrlEncodedEditorTarget.class);
    }

    @Override
    public final String getTitle() {
        return "Form";
    }

    @Override
    public final boolean acceptsTransaction(@NonNull Transaction transaction, int position) {
        // Only POST requests are accepted, with the method compared ignoring case; a missing
        // method is rejected.
        if (transaction.getMethod() == null || !transaction.getMethod().equalsIgnoreCase("POST")) {
            return false;
        }

        Fields headers = AbstractBodyViewer.selectHeaders(transaction, position);
        if (headers != null) {
            String contentType = BodyUtils.getContentType(headers);
            // A missing Content-Type, or no headers at all, still counts as a form body.
            return contentType == null || contentType.equals("application/x-www-form-urlencoded") || contentType.equals("application/x-www-urlencoded");
        }

        return true;
    }

    @Override
    protected final ViewerContent createViewer(@NonNull final Transaction transaction, final int position) {
        final Fields headers = AbstractBodyViewer.selectHeaders(transaction, position);
        final byte[] body = getBody(transaction, position);
        // Bytes are decoded with the platform default charset; the charset from the headers is
        // handed to the parser separately.
        final String bodyText = (body != null ? new String(body) : "");

        final UrlEncodedParser state = new UrlEncodedParser(bodyText, BodyUtils.getCharset(headers));
        final MemoryJTable table = new MemoryJTable(new EditableURLEncodedParserTableModel(state), "URLEncodedBodyEditor.TABLE_COLUMN_STATES") {
            @Override
            protected void layoutColumns() {
                TableUtils.sizeColumnsToContent(this);
            }
        };
        TableUtils.enableEditTermination(table);
        TableUtils.styleTable(table);
        JPanel ctrlPanel = AddRemoveUpDownTableHelper.createPanel(table);

        return new UrlEncodedEditorTarget(transaction, position, table, state, ctrlPanel);
    }

    @Override
    protected final boolean isEnabled(boolean silent, @NonNull ViewerContent content) {
        UrlEncodedEditorTarget target = (UrlEncodedEditorTarget)content;

        // Commits any cell still being edited so its value reaches the parser before it is turned
        // into text.
        TableUtils.stopAllEditing(target.getTable());

        String messageText = target.getState().toString();
        byte[] bodyBytes;
        // An empty form sets a null body rather than zero bytes; getBytes uses the platform
        // default charset.
        if (messageText.length() > 0) {
            bodyBytes = messageText.getBytes();
        } else {
            bodyBytes = null;
        }
        setBody(target.getTransaction(), target.getPosition(), bodyBytes);

        // Updating content type
        Fields headers = AbstractBodyViewer.selectHeaders(target.getTransaction(), target.getPosition());
        headers.removeField("Content-Type");

        // The header value depends on the low bit of position: position 1 gives
        // application/x-www-form-urlencoded, position 2 gives application/x-www-urlencoded.
        if ((target.getPosition() & 1) != 0) {
            headers.addField("Content-Type", "application/x-www-form-urlencoded");
        } else {
            headers.addField("Content-Type", "application/x-www-urlencoded");
        }

        return true;
    }
}
