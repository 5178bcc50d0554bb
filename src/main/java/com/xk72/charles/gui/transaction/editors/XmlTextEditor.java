/*
 * Editable XML body view. createViewer shows the body, or an empty string when there is none, in a
 * SyntaxViewer typed text/xml. applyEdit writes the viewer's text back as the body only when the
 * viewer is dirty, and it returns true in every case.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.transaction.editors2.SyntaxViewer;
import com.xk72.charles.gui.transaction.editors2.TextViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.transaction.viewers.xml.AbstractXmlViewer;
import com.xk72.charles.model.Transaction;

import org.eclipse.jdt.annotation.NonNull;

public final class XmlTextEditor extends AbstractXmlViewer {
    public XmlTextEditor() {
        super(TextViewer.class);
    }

    @Override
    public final String getTitle() {
        return "XML Text";
    }

    @Override
    protected final String getBodyText(Transaction transaction, int position) {
        String sText;
        if ((sText = super.getBodyText(transaction, position)) == null)
            sText = "";
        return sText;
    }

    @Override
    protected final ViewerContent createViewer(@NonNull Transaction transaction, int position) {
        String sText = getBodyText(transaction, position);
        return new SyntaxViewer(transaction, position, true, sText, "text/xml");
    }

    @Override
    public final boolean applyEdit(boolean silent, @NonNull ViewerContent viewerContent) {
        TextViewer syntaxViewer = (TextViewer) viewerContent;
        // Unchanged text is not written back, so the stored body is left as it was.
        if (syntaxViewer.isDirty()) {
            String text = syntaxViewer.getText2();
            setBodyText(syntaxViewer.getTransaction(), syntaxViewer.getPosition(), text);
        }
        return true;
    }
}
