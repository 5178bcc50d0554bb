/*
 * Editable HTML body editor. hasBody always returns true so the editor is offered even for a
 * transaction without a body, and a null body text becomes an empty string so that editing starts
 * blank.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.transaction.viewers.gen.HtmlBodyViewer;
import com.xk72.charles.model.Transaction;

public final class EditableTextEditor extends HtmlBodyViewer {
    public EditableTextEditor() {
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
