/*
 * Edits a transaction's headers as plain text. createViewer fills a text area with the current
 * headers and attaches a listener that re-parses every change into a cloned Fields, refreshing a
 * registered Refreshable as a live preview. The transaction's real headers change only when
 * applyEdit calls parseHeaders with the final text. Parse errors while typing are ignored; errors
 * on apply are reported unless silent and make applyEdit return false.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.BetterTextArea;
import com.xk72.charles.gui.transaction.editors2.TextPaneViewer;
import com.xk72.charles.gui.transaction.viewers.ChangeNotifier;
import com.xk72.charles.gui.transaction.viewers.Refreshable;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.NameUtils;

import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

public final class HeadersEditor extends AbstractScrollPaneTransactionViewer implements ChangeNotifier {
    /**
     * parseText reads this field once into a local, so clearing it between the null check and the
     * refresh call cannot cause a NullPointerException.
     */
    private volatile Refreshable refreshListener;

    public HeadersEditor() {
        super(TextPaneViewer.class);
    }

    @Override
    public final String getTitle() {
        return "Headers";
    }

    @Override
    public final boolean acceptsTransaction(@NonNull Transaction transaction, int position) {
        return true;
    }

    @Override
    public final int getSelectedRow() {
        return 200;
    }

    private static boolean parseHeaders(boolean silent, @NonNull TextPaneViewer textPaneViewer) {
        Fields fields;
        // When there are no headers for this side there is nothing to write, and the edit counts
        // as successful.
        if ((fields = AbstractBodyViewer.selectHeaders(textPaneViewer.getTransaction(), textPaneViewer.getPosition())) != null) {
            // This is thrown before the try, so it reaches the caller instead of turning into a
            // false return.
            if (!(fields instanceof HttpFields))
                throw new IllegalStateException("HeadersEditor only supports HttpFields");
            try {
                // bit 1 of the position marks the request side
                boolean request = (textPaneViewer.getPosition() & 1) != 0;
                String headersText;
                // Whitespace-only text clears all fields instead of being parsed.
                if ((headersText = ((JTextComponent) textPaneViewer.getComponent()).getText()).trim().isEmpty())
                    fields.reset();
                else
                    ((HttpFields) fields).parse(headersText, request);
                // Request edits also refresh the transaction's parsed request data; response edits
                // skip this step.
                if (request)
                    textPaneViewer.getTransaction().updateParsedRequestFields();
            } catch (Exception ex) {
                if (!silent)
                    CharlesContext.getInstance().error("Failed to parse headers: " + ex.getMessage());
                return false;
            }
        }
        return true;
    }

    @Override
    public final void addRefreshListener(Refreshable r) {
        refreshListener = r;
    }

    @Override
    public final void notifyListeners() {
        // Clears the listener, after which parseText does nothing until addRefreshListener sets
        // one again.
        refreshListener = null;
    }

    protected final void parseText(JTextComponent textComponent, Fields fields, int mode) {
        Refreshable listener;
        if ((listener = refreshListener) != null) {
            try {
                // Parses into the Fields held by the document listener, which createViewer makes a
                // clone, so typing never touches the transaction's headers.
                fields.parse(textComponent.getText(), (mode & 1) != 0);
                listener.refresh();
            } catch (Throwable ex) {
                // incomplete text while typing is ignored
            }
        }
    }

    @Override
    protected final ViewerContent createViewer(@NonNull Transaction transaction, int position) {
        BetterTextArea textArea;
        (textArea = new BetterTextArea()).setEditable(true);
        UIUtils.configureTextArea(textArea);
        Fields fields;
        if ((fields = AbstractBodyViewer.selectHeaders(transaction, position)) != null) {
            // The clone takes the live edits, and the original is written only by applyEdit.
            Fields headers2 = fields.clone();
            // The listener is added before setText, so filling the area already triggers a parse
            // when a refresh listener is set.
            textArea.getDocument().addDocumentListener(new HeadersDocumentListener(this, textArea, headers2, position));
            textArea.setText(NameUtils.normalizeLineEndings(fields.toString()));
        }
        // When selectHeaders returns null, the area stays empty and no listener is attached.
        return new TextPaneViewer(transaction, position, textArea);
    }

    @Override
    protected final boolean applyEdit(boolean silent, @NonNull ViewerContent viewerContent) {
        return parseHeaders(silent, (TextPaneViewer) viewerContent);
    }
}
