/*
 * Reports every insert, removal or attribute change in the document to its SyntaxViewer as a dirty
 * mark. markDirty is protected in TextViewer and is reachable here because both classes share a
 * package.
 */
package com.xk72.charles.gui.transaction.editors2;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class EditorDocumentListener implements DocumentListener {
    private SyntaxViewer editor;

    EditorDocumentListener(SyntaxViewer editor) {
        this.editor = editor;
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        editor.markDirty();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        editor.markDirty();
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        editor.markDirty();
    }
}
