/*
 * Makes the JSON tree table editable: the key column (0) for members of an object and the value
 * column (2) for entry nodes. setValueAt trims the typed text and either renames the key in the
 * parent's backing object and on the node, or parses the text as a JSON value and writes it into
 * the parent's object, array or value holder. After a change the parent is refreshed and a
 * nodes-changed event is fired so the table repaints the row. Errors are logged and shown through
 * the application context instead of being thrown to Swing.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.json.JsonArrayNode;
import com.xk72.charles.gui.transaction.viewers.json.JsonEntryNode;
import com.xk72.charles.gui.transaction.viewers.json.JsonNode;
import com.xk72.charles.gui.transaction.viewers.json.JsonObjectNode;
import com.xk72.charles.gui.transaction.viewers.json.JsonTreeTableModel;
import com.xk72.charles.gui.transaction.viewers.json.JsonValueNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EditableJSONTreeTableModel extends JsonTreeTableModel {
    private static final Logger logger = LoggerFactory.getLogger(EditableJSONTreeTableModel.class);

    public EditableJSONTreeTableModel(Object root) {
        super(root);
    }

    @Override
    public final boolean isCellEditable(Object node, int column) {
        if (column == 0) {
            // Only object members have editable keys; array elements are addressed by position, so
            // their key cell stays read-only.
            return ((JsonNode)node).getParent() instanceof JsonObjectNode;
        } else if (column == 2 && node instanceof JsonEntryNode) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void setValueAt(final Object o, final Object target, int column) {
        // Leading and trailing whitespace is dropped before either the key or the value path runs.
        final String value = ((String)o).trim();
        if (column == 0) {
            try {
                // A blank entry such as "   " trims to "" and is rejected here, before the tree is
                // touched.
                if ("".equals(value)) {
                    throw new IllegalArgumentException("Key values must not be empty");
                }
                final JsonNode node = (JsonNode)target;
                final JsonNode parent = node.getParent();
                final int index = node.getIndex();
                if (!(parent instanceof JsonObjectNode)) {
                    throw new Exception("A parent node must be an ObjectNode");
                }
                // Typing the same key skips the rename but still fires the change event below.
                if (!node.getKey().equals(value)) {
                    com.xk72.json.JsonUtils.renameKey(((JsonObjectNode)parent).getObject(), node.getKey(), value);
                    node.setKey(value);
                }
                fireNodesChanged(parent, parent.getPath(), new int[]{index}, new JsonNode[]{node});
            } catch (Exception e) {
                logger.warn(e.toString(), e);
                CharlesContext.getInstance().error("An error occurred changing the name: " + e.getMessage());
            }
        }

        // Columns 0 and 2 are distinct, so at most one of the two branches acts on a call.
        if (target instanceof JsonEntryNode && column == 2) {
            try {
                // The text is parsed before the parent is touched, so text that fails to parse
                // goes to the error dialog and leaves the data unchanged.
                final Object json = com.xk72.json.JsonUtils.parseValue(value);
                final JsonEntryNode entryNode = (JsonEntryNode)target;
                final JsonNode parent = entryNode.getParent();
                final int index = entryNode.getIndex();
                // For an object parent the new value is put back under the entry's key at its
                // current position.
                if (parent instanceof JsonObjectNode) {
                    ((JsonObjectNode)parent).getObject().insert(entryNode.toString(), index, json);
                } else if (parent instanceof JsonArrayNode) {
                    ((JsonArrayNode)parent).getArray().put(index, json);
                } else if (parent instanceof JsonValueNode) {
                    ((JsonValueNode)parent).setValue(json);
                } else {
                    throw new Exception("A parent node must be either an ObjectNode or ArrayNode");
                }

                // Refreshing rebuilds the child at this index, so the node taken next carries the
                // new value and the event reports it instead of the old entry node.
                parent.refresh(index);
                final JsonNode child = parent.getChild(index);
                fireNodesChanged(parent, parent.getPath(), new int[]{index}, new JsonNode[]{child});
            } catch (Exception e) {
                logger.warn(e.toString(), e);
                CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
            }
        }
    }
}
