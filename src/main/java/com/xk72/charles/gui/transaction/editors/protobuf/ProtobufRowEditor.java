/*
 * Decides which cells of the Protobuf tree table can be edited and applies those edits to the
 * nodes. Column 0 holds keys, column 2 holds values, and column 1 is never editable. A key edit
 * renames the field in the parent entry's descriptor, sets the node's key, then commits the key on
 * the entry and updates it from the node's descriptor. Failures are reported through the
 * application error call instead of being thrown, so the table keeps working. This includes a
 * value that is not a String or a parent that is not an EntryNode.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.protobuf.AbstractRowEditor;
import com.xk72.charles.gui.transaction.viewers.protobuf.EntryNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.FieldValueNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.MessageNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ParsedProtobufMessage;
import com.xk72.protobuf.ProtobufUtils;

public final class ProtobufRowEditor extends AbstractRowEditor {
    public ProtobufRowEditor(ParsedProtobufMessage messageType) {
        super(messageType, false);
    }

    @Override
    public final boolean isEditable(Object node, int column) {
        // Value cells of field nodes are always editable; key cells only when the node allows it.
        if (node instanceof FieldValueNode && column == 2) {
            return true;
        } else if (node instanceof FieldValueNode && ((FieldValueNode) node).isKeyEditable() && column == 0) {
            return true;
        } else if (node instanceof MessageNode && ((MessageNode) node).isKeyEditable() && column == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void setValue(Object value, Object node, int column) {
        if (node instanceof FieldValueNode) {
            if (column == 0) {
                try {
                    FieldValueNode fieldValueNode = (FieldValueNode)node;
                    EntryNode entryNode = (EntryNode)fieldValueNode.getParent();

                    // The order is: rename the descriptor, set the node key, then commit on the
                    // entry and refresh it from the field's descriptor. The message-node branch
                    // below repeats the same steps.
                    ProtobufUtils.renameField(entryNode.getFieldDescriptor(), (String)value);
                    fieldValueNode.setKey((String)value);

                    entryNode.commitKey();
                    entryNode.updateField(fieldValueNode.getFieldDescriptor());
                } catch (Exception e) {
                    CharlesContext.getInstance().error("An error occurred updating the key value: " + e.getMessage());
                }
            }

            // A separate check, so column 0 edits skip it; the raw string is handed to the node
            // unchanged.
            if (column == 2) {
                try {
                    ((FieldValueNode)node).setValue((String)value);
                } catch (Exception e) {
                    CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
                }
            }
        }

        // Message nodes have no value cell, so only column 0 is handled, with the same steps as a
        // field key.
        if (node instanceof MessageNode && column == 0) {
            try {
                MessageNode messageNode = (MessageNode)node;
                EntryNode entryNode = (EntryNode)messageNode.getParent();

                ProtobufUtils.renameField(entryNode.getFieldDescriptor(), (String)value);
                messageNode.setKey((String)value);

                entryNode.commitKey();
                entryNode.updateField(messageNode.getFieldDescriptor());
            } catch (Exception e) {
                CharlesContext.getInstance().error("An error occurred updating the key value: " + e.getMessage());
            }
        }
    }
}
