/*
 * Wraps either a tree-table viewer or a text viewer for a Protobuf body and keeps the parsed
 * message type alongside it, so the body editor can re-encode edits. The first constructor builds
 * the tree-table delegate itself and keeps the table. The second takes a ready text viewer and
 * leaves the table null. Before encoding, the editor calls isTableBacked, and it reads
 * getMessageType for the descriptor, registry and format flags.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.editors2.DelegatingViewer;
import com.xk72.charles.gui.transaction.editors2.TextViewer;
import com.xk72.charles.gui.transaction.editors2.TreeTableViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.ParsedProtobufMessage;
import com.xk72.charles.model.Transaction;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ProtobufEditorTarget extends DelegatingViewer {
    private final @Nullable JTreeTable treeTable;
    private final @NonNull ParsedProtobufMessage messageType;

    public ProtobufEditorTarget(@NonNull Transaction transaction, int position, @NonNull JTreeTable treeTable, @NonNull ParsedProtobufMessage messageType) {
        super(new TreeTableViewer(transaction, position, treeTable));
        this.treeTable = treeTable;
        this.messageType = messageType;
    }

    public ProtobufEditorTarget(@NonNull TextViewer delegate, @NonNull ParsedProtobufMessage messageType) {
        super(delegate);
        this.treeTable = null;
        this.messageType = messageType;
    }

    /**
     * Null when the target was built from a text viewer.
     */
    public final JTreeTable getTreeTable() {
        return treeTable;
    }

    public final @NonNull ParsedProtobufMessage getMessageType() {
        return messageType;
    }

    /**
     * Returns the delegate's dirty flag, so a false result makes the body editor skip re-encoding;
     * a delegate of any other type throws.
     */
    public final boolean isTableBacked() {
        if (delegate instanceof TreeTableViewer) {
            return ((TreeTableViewer)delegate).isTreeTableDirty();
        } else if (delegate instanceof TextViewer) {
            return ((TextViewer)delegate).isDirty();
        } else {
            throw new IllegalStateException("Unsupported wrapped type: " + delegate.getClass().getName());
        }
    }
}
