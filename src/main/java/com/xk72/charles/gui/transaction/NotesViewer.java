/*
 * Shows the notes of one transaction in a scrolling text area. setNodes loads the first node's
 * notes, getTable clears both the transaction and the text, and a NotesDocumentListener that is
 * given this viewer watches the area's document.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.eclipse.jdt.annotation.NonNull;

public final class NotesViewer implements TransactionPanelContract {

    final JTextArea notesArea;

    Transaction transaction;
    private final @NonNull JComponent component;

    public NotesViewer() {
        notesArea = new JTextArea();

        notesArea.getDocument().addDocumentListener(new NotesDocumentListener(this));

        UIUtils.applyStyle(notesArea);

        final JScrollPane scrollPane;
        UIUtils.applyStyle(scrollPane = new JScrollPane(notesArea));

        // Tagging the scroll pane with this viewer lets code that holds only the component find
        // its owning panel.
        scrollPane.putClientProperty("com.xk72.charles.gui.transaction.TransactionViewerPanel", this);

        component = scrollPane;
    }

    @Override
    public final @NonNull JComponent createButtonPanel() {
        return component;
    }

    @Override
    public final void setNodes(@NonNull ModelNode @NonNull [] nodes) {
        // Only nodes[0] is used, and it must be a Transaction or the cast throws; it is assigned
        // before setText, so the document events that setText fires occur with the new transaction
        // already in place.
        transaction = (Transaction)nodes[0];

        notesArea.setText(transaction.getNotes());
    }

    @Override
    public final void getTable() {
        transaction = null;

        notesArea.setText("");
    }

    @Override
    public final @NonNull String focusTable() {
        return "Notes";
    }
}
