/*
 * Editable body editor built on the CSS body viewer. hasBody always returns true so the editor is
 * offered for every transaction, and a null body text is shown as an empty string.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.transaction.viewers.gen.CssBodyViewer;
import com.xk72.charles.model.Transaction;

public final class RawTextEditor extends CssBodyViewer {
    public RawTextEditor() {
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
