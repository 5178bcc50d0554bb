/*
 * Registered for a text component's "document" property, it moves one DocumentListener from the
 * old Document to the new one on each change. Both event values are cast to Document and used
 * directly, so each event must carry both.
 */
package com.xk72.charles.gui.transaction.editors2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

final class DocumentListenerSwapper implements PropertyChangeListener {
    private DocumentListener listener;

    DocumentListenerSwapper(DocumentListener listener) {
        this.listener = listener;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        Document oldDocument = (Document) evt.getOldValue();
        oldDocument.removeDocumentListener(this.listener);
        Document newDocument = (Document) evt.getNewValue();
        newDocument.addDocumentListener(this.listener);
    }
}
