/*
 * Handles drag-and-drop and clipboard transfer of JSON nodes in the tree table. createTransferable
 * wraps the selected nodes; canImport and importData resolve an insert position (an object or
 * array node plus an index) and refuse to move a node into itself or its descendants. importData
 * then re-parses each node's value text and inserts a new node at that position. After a move,
 * exportDone removes the source nodes, so the data is copied first and the originals are deleted
 * afterwards.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.json.JsonArrayNode;
import com.xk72.charles.gui.transaction.viewers.json.JsonNode;
import com.xk72.charles.gui.transaction.viewers.json.JsonObjectNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONTransferHandler extends TransferHandler {
    private static final Logger logger = LoggerFactory.getLogger(JSONTransferHandler.class);

    /**
     * Flavor under which JsonNodeTransferable hands over its node list; canImport and importData
     * both require it.
     */
    static final DataFlavor jsonFlavor = new DataFlavor(JsonNode.class, "JSON");

    @Override
    public boolean canImport(TransferSupport support) {
        try {
            if (!support.isDataFlavorSupported(jsonFlavor)) {
                return false;
            }

            // Non-drop imports such as paste skip the target checks here; importData checks the
            // target itself.
            if (support.isDrop()) {
                final InsertPosition insertTarget = resolveDropTarget(support);
                if (insertTarget.getNode() instanceof JsonObjectNode || insertTarget.getNode() instanceof JsonArrayNode) {
                    // Only moves need the ancestry check, because a copy leaves its source in
                    // place.
                    if (support.getDropAction() == TransferHandler.MOVE) {
                        @SuppressWarnings("unchecked")
                        final List<JsonNode> nodes = (List<JsonNode>)support.getTransferable().getTransferData(jsonFlavor);
                        // A node may not be moved into itself or one of its descendants
                        for (JsonNode node : nodes) {
                            // Walks up from the target to the root. For example, moving object A
                            // onto its child B finds A as B's parent and is refused; otherwise
                            // removing A in exportDone would take the inserted copy with it.
                            JsonNode parent = insertTarget.getNode();
                            while (parent != null) {
                                if (parent == node) {
                                    return false;
                                }
                                parent = parent.getParent();
                            }
                        }
                    }

                    return true;
                } else {
                    return false;
                }
            }

            return true;
        } catch (UnsupportedFlavorException e) {
            logger.warn("Error importing JSON data", e);
            return false;
        } catch (IOException e) {
            logger.warn("Error importing JSON data", e);
            return false;
        }
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        final JTreeTable treeTable = (JTreeTable)c;
        final List<JsonNode> nodes = new ArrayList<>();

        // With nothing selected this is null, and an empty list is transferred.
        final TreePath[] paths = treeTable.getTree().getSelectionPaths();
        if (paths != null) {
            for (TreePath treePath : paths) {
                nodes.add((JsonNode)treePath.getLastPathComponent());
            }
        }

        return new JsonNodeTransferable(nodes);
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        // Runs after the drop has inserted re-parsed copies, so removing the originals completes
        // the move.
        if (action == MOVE) {
            try {
                for (JsonNode node : (List<JsonNode>)data.getTransferData(jsonFlavor)) {
                    node.remove();
                }
            } catch (UnsupportedFlavorException e) {
                logger.warn("Error exporting JSON data", e);
            } catch (IOException e) {
                logger.warn("Error exporting JSON data", e);
            }
        }
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
    }

    @Override
    public boolean importData(TransferSupport support) {
        try {
            if (!support.isDataFlavorSupported(jsonFlavor)) {
                return false;
            }

            final List<JsonNode> nodes = (List<JsonNode>)support.getTransferable().getTransferData(jsonFlavor);

            // An empty transfer has nothing to insert and counts as success.
            if (nodes.isEmpty()) {
                return true;
            }

            final InsertPosition insertTarget = resolveDropTarget(support);
            if (insertTarget.getNode() instanceof JsonObjectNode || insertTarget.getNode() instanceof JsonArrayNode) {
                // The ancestry rule from canImport is applied again here, before anything is
                // inserted.
                if (support.isDrop() && support.getDropAction() == TransferHandler.MOVE) {
                    for (JsonNode node : nodes) {
                        JsonNode parent = insertTarget.getNode();
                        while (parent != null) {
                            if (parent == node) {
                                return false;
                            }
                            parent = parent.getParent();
                        }
                    }
                }
            } else {
                return false;
            }

            // Each node is rebuilt from its value text rather than reattached. A value that fails
            // to parse is logged and skipped, the rest are still inserted, and the method returns
            // true.
            for (JsonNode node : nodes) {
                try {
                    final Object newValue = com.xk72.json.JsonUtils.parseValue(node.getValue());
                    if (insertTarget.getNode() instanceof JsonArrayNode) {
                        final JsonArrayNode arrayNode = (JsonArrayNode)insertTarget.getNode();
                        // Every node in the transfer uses the same insert index.
                        arrayNode.insert(insertTarget.getIndex(), newValue);
                    } else if (insertTarget.getNode() instanceof JsonObjectNode) {
                        // An object member keeps the key it had at its source.
                        final JsonObjectNode objectNode = (JsonObjectNode)insertTarget.getNode();
                        final JsonNode child = insertTarget.getNode().getChild(node.getIndex());
                        if (child == node) {
                            objectNode.insert(node.getKey(), insertTarget.getIndex(), newValue);
                        } else {
                            objectNode.insert(node.getKey(), insertTarget.getIndex(), newValue);
                        }
                    }
                } catch (JSONException e) {
                    logger.warn("Error inserting content: " + node.getValue(), e);
                }
            }

            return true;
        } catch (UnsupportedFlavorException e) {
            logger.warn("Error importing JSON data", e);
            return false;
        } catch (IOException e) {
            logger.warn("Error importing JSON data", e);
            return false;
        }
    }

    /**
     * Finds where a drop or paste lands. A drop below all rows appends to the root. A drop onto a
     * row appends inside that row's node. An insert-line drop compares the row under the pointer
     * with the drop row: if the line is before row 4 and the pointer is over row 4, the new nodes
     * go before row 4's node in its parent. If the pointer is over row 3, they go after row 3's
     * node in row 3's parent. This matters when row 3 is the last child of an expanded object. A
     * paste goes after the selected node, or at the end of the root if nothing is selected.
     */
    private static InsertPosition resolveDropTarget(TransferSupport support) {
        final JTreeTable treeTable = (JTreeTable)support.getComponent();
        final int insertIndex;
        final JsonNode insertTarget;
        if (support.isDrop()) {
            final JTable.DropLocation dropLocation = (JTable.DropLocation)support.getDropLocation();
            if (dropLocation.getRow() < 0) {
                insertTarget = (JsonNode)treeTable.getTree().getModel().getRoot();
                insertIndex = insertTarget.getChildCount();
            } else if (dropLocation.isInsertRow()) {
                final int expandedRow = treeTable.rowAtPoint(dropLocation.getDropPoint());
                if (expandedRow == dropLocation.getRow()) {
                    final JsonNode node = (JsonNode)treeTable.getTree().getPathForRow(dropLocation.getRow()).getLastPathComponent();
                    insertTarget = node.getParent();
                    insertIndex = node.getIndex();
                } else {
                    final JsonNode node = (JsonNode)treeTable.getTree().getPathForRow(expandedRow).getLastPathComponent();
                    insertTarget = node.getParent();
                    insertIndex = node.getIndex() + 1;
                }
            } else {
                // This node may be a leaf; canImport and importData refuse targets that are not
                // objects or arrays.
                insertTarget = (JsonNode)treeTable.getTree().getPathForRow(dropLocation.getRow()).getLastPathComponent();
                insertIndex = insertTarget.getChildCount();
            }
        } else {
            final int row = treeTable.getSelectedRow();
            if (row < 0) {
                insertTarget = (JsonNode)treeTable.getTree().getModel().getRoot();
                insertIndex = insertTarget.getChildCount();
            } else {
                final JsonNode node = (JsonNode)treeTable.getTree().getPathForRow(row).getLastPathComponent();
                insertTarget = node.getParent();
                // Pasted nodes become siblings placed directly after the selected node.
                insertIndex = node.getIndex() + 1;
            }
        }

        return new InsertPosition(insertTarget, insertIndex);
    }
}
