/*
 * Editable body editor built on the JavaScript body viewer. It always claims a body, so it is
 * offered for every transaction, and it turns a null body text into an empty string.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.transaction.viewers.gen.JavaScriptBodyViewer;
import com.xk72.charles.model.Transaction;

public final class PlainTextEditor extends JavaScriptBodyViewer {
    public PlainTextEditor() {
        super(true);
    }

    @Override
    protected final boolean hasBody(Transaction transaction, int position) {
        return true;
    }

    @Override
    protected final String getBodyText(Transaction transaction, int position) {
        String sText;
        if ((sText = super.getBodyText(transaction, position)) == null)
            sText = "";
        return sText;
    }
}
