/*
 * Wraps a tree-table model so that one side of a two-tree comparison can show its differences.
 * diff flattens both trees, gets a chunk list from sPLU over the two flat lists, then builds one
 * wrapper per side from the same chunks. Each wrapper records which source nodes changed or were
 * added and which nodes are their ancestors, and inserts DiffHole placeholders where rows exist
 * only on the other side. The tree methods merge these holes into the source children by display
 * index, while column data, editing and listeners pass through to the source model.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DiffTreeTableModel implements TreeTableModel {
    private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.gui.transaction.diff.DiffTreeTableModel");

    private final TreeTableModel sourceModel;
    /**
     * Holes keyed by the source parent object. getChild and getIndexOfChild read each list in
     * order and expect the indexes to ascend.
     */
    private final Map<Object, List<DiffHole>> holesByParent = new HashMap<>();
    /**
     * Source node objects, matched by equals and hashCode, that getState reports as changed, added
     * or ancestor of a difference.
     */
    private final Set<Object> changedNodes = new HashSet<>();
    private final Set<Object> addedNodes = new HashSet<>();
    private final Set<Object> ancestorNodes = new HashSet<>();

    public static DiffTreeTableModel[] diff(final TreeTableModel oldModel, final TreeTableModel newModel) {
        return diffWithComparator(oldModel, newModel, null);
    }

    /**
     * Returns the old-side and new-side wrappers in that order. A null comparator falls back to
     * NodeComparator.
     */
    public static DiffTreeTableModel[] diffWithComparator(final TreeTableModel oldModel, final TreeTableModel newModel, Comparator<DiffNode> comparator) {
        final List oldNodes = DiffNode.flatten(oldModel);
        final List newNodes = DiffNode.flatten(newModel);
        if (comparator == null)
            comparator = new NodeComparator();
        // Each constructor reads this same chunk list with its own side swapped in.
        final List<org.DORf.DORf.DORf.Wbxz> chunks = new org.DORf.DORf.DORf.sPLU<>(oldNodes, newNodes, comparator).aJxm();
        // For the old model the flag is true: its own nodes are the old list and the other nodes
        // are the new list.
        final DiffTreeTableModel oldDiffModel = new DiffTreeTableModel(oldModel, chunks, oldNodes, newNodes, true);
        final DiffTreeTableModel newDiffModel = new DiffTreeTableModel(newModel, chunks, newNodes, oldNodes, false);
        return new DiffTreeTableModel[] {oldDiffModel, newDiffModel};
    }

    private DiffTreeTableModel(final TreeTableModel model, final List<org.DORf.DORf.DORf.Wbxz> chunks, final List<DiffNode> ownNodes, final List<DiffNode> otherNodes, final boolean left) {
        this.sourceModel = model;
        for (final org.DORf.DORf.DORf.Wbxz chunk : chunks) {
            // an end index of -1 means the chunk has no nodes on that side
            final int leftStart = chunk.aJxm();
            final int leftEnd = chunk.OzNQ();
            final int rightStart = chunk.NXLy();
            final int rightEnd = chunk.rwtY();
            // needsLeftHole means only the right side has nodes, needsRightHole means only the
            // left side has them, and mightChange means both sides do.
            final boolean needsLeftHole = (leftEnd == -1) && (rightEnd != -1);
            final boolean needsRightHole = (rightEnd == -1) && (leftEnd != -1);
            final boolean mightChange = (leftEnd != -1) && (rightEnd != -1);
            // Nodes exist only on the other side, so this side gets state-2 holes for the other
            // side's run. They are placed after the own node just before this side's start index.
            if ((needsRightHole && !left) || (needsLeftHole && left)) {
                final int startIndex = left ? leftStart : rightStart;
                final int endIndex = left ? rightEnd : leftEnd;
                final int ownHoleStart = left ? rightStart : leftStart;
                addHoleRun(startIndex, ownHoleStart, endIndex, 2, ownNodes, otherNodes);
            } else if ((needsLeftHole && !left) || (needsRightHole && left)) {
                final int startIndex = left ? leftStart : rightStart;
                final int endIndex = left ? leftEnd : rightEnd;
                for (int index = startIndex; index <= endIndex; index++) {
                    final DiffNode node = ownNodes.get(index);
                    addedNodes.add(node.getValue());
                    markAncestors(node.getParent());
                }
            } else if (mightChange) {
                final int startIndex = left ? leftStart : rightStart;
                final int endIndex = left ? leftEnd : rightEnd;
                for (int index = startIndex; index <= endIndex; index++) {
                    final DiffNode node = ownNodes.get(index);
                    changedNodes.add(node.getValue());
                    markAncestors(node.getParent());
                }
                // When the other side's run is longer, its extra nodes get state-3 holes after
                // this run. For example, own 10..11 against other 20..23 gives localRightEnd 21,
                // so other nodes 22..23 become holes after own node 11.
                final int localLeftStart = left ? rightStart : leftStart;
                final int localLeftEnd = left ? rightEnd : leftEnd;
                final int localRightEnd = localLeftStart + (endIndex - startIndex);
                if (localLeftEnd > localRightEnd) {
                    final int localRightStart = endIndex + 1;
                    addHoleRun(localRightStart, localRightEnd+1, localLeftEnd, 3, ownNodes, otherNodes);
                }
            }
        }
    }

    /**
     * Stops at the first value already recorded, because markAncestors recorded that node's own
     * ancestors when it added it.
     */
    private void markAncestors(DiffNode node) {
        while (node != null && !ancestorNodes.contains(node.getValue())) {
            ancestorNodes.add(node.getValue());
            node = node.getParent();
        }
    }

    /**
     * The first other-side node serves both as the start of placement and as the base for depth
     * comparison.
     */
    private void addHoleRun(final int ownHoleStart, final int firstIndex, final int lastIndex, final int state, final List<DiffNode> ownNodes, final List<DiffNode> otherNodes) {
        addHoleRunWithDepth(ownHoleStart, firstIndex, firstIndex, lastIndex, state, ownNodes, otherNodes);
    }

    /**
     * Places holes for other-side nodes start..end next to own node localStart-1. The depth of
     * otherNodes[start] is compared with otherNodes[ownStart-1]: if deeper, the holes become first
     * children of the own node; at equal depth they become siblings right after it; if shallower,
     * the code climbs that many levels and inserts after that ancestor.
     */
    private void addHoleRunWithDepth(final int localStart, final int ownStart, final int start, final int end, final int state, final List<DiffNode> ownNodes, final List<DiffNode> otherNodes) {
        final DiffNode firstHoleNode = otherNodes.get(start);
        final DiffNode parent = firstHoleNode.getParent();
        int depthDelta = 0;
        // At index 0 there is no earlier node, so depthDelta stays 0.
        if (start > 0) {
            final DiffNode insertionNode = otherNodes.get(ownStart - 1);
            depthDelta = firstHoleNode.getDepth() - insertionNode.getDepth();
        }
        DiffNode localParent;
        int indexInParent;
        final DiffNode previousNode = ownNodes.get(localStart - 1);
        // Example: an earlier node at depth 2 and a first hole node at depth 3 give depthDelta 1,
        // so holes start at child index 0 of previousNode.
        if (depthDelta > 0) {
            localParent = previousNode;
            indexInParent = 0;
        } else if (depthDelta == 0) {
            localParent = previousNode.getParent();
            indexInParent = getIndexOfChild(localParent.getValue(), previousNode.getValue()) + 1;
        } else {
            // Example: depthDelta -1 climbs one parent from previousNode and inserts right after
            // that ancestor inside its own parent.
            DiffNode localAncestor = previousNode;
            for (int i = 0; i < -depthDelta; i++) {
                localAncestor = localAncestor.getParent();
            }
            localParent = localAncestor.getParent();
            // If the climb reaches the root, the holes are appended after the root's current
            // children.
            if (localParent != null) {
                indexInParent = getIndexOfChild(localParent.getValue(), localAncestor.getValue()) + 1;
            } else {
                indexInParent = getChildCount(localAncestor.getValue());
                localParent = localAncestor;
            }
        }
        // The receiving parent and its ancestors are reported as ancestors of a difference unless
        // they are also changed or added.
        markAncestors(localParent);
        // Maps each other-side node to its hole, so deeper nodes in the run nest under the hole
        // made for their parent.
        final Map<DiffNode, DiffHole> localHolesByNode = new HashMap<>();
        for (int i = start; i <= end; i++) {
            final DiffNode node = otherNodes.get(i);
            // Nodes that share the first node's parent become top-level holes at consecutive
            // indexes. A node whose parent already has a hole becomes that hole's next child.
            if (node.getParent() == parent) {
                final DiffHole hole = createHole(localParent.getValue(), indexInParent++, state);
                localHolesByNode.put(node, hole);
            } else if (localHolesByNode.containsKey(node.getParent())){
                final DiffHole parentHole = localHolesByNode.get(node.getParent());
                final DiffHole hole = new DiffHole(parentHole.getChildren().size(), state);
                localHolesByNode.put(node, hole);
                parentHole.addChild(hole);
            } else {
                addHoleRunWithDepth(localStart, start, i, end, state, ownNodes, otherNodes);
                break;
            }
        }
    }

    /**
     * Linear scan; returns null when no hole sits at that index.
     */
    private static DiffHole findHoleAt(final List<DiffHole> holes, final int index) {
        for (final DiffHole testHole : holes) {
            if (testHole.index == index)
                return testHole;
        }
        return null;
    }

    /**
     * Keeps hole indexes unique per parent. On a clash the index is raised until it is free and a
     * warning is logged; with holes at 2 and 3, a request for 2 lands at 4.
     */
    private DiffHole createHole(final Object parent, int index, final int state) {
        List<DiffHole> parentHoleList = holesByParent.get(parent);
        if (parentHoleList == null) {
            parentHoleList = new ArrayList<>();
            holesByParent.put(parent, parentHoleList);
        }
        while (findHoleAt(parentHoleList, index) != null) {
            if (logger.isWarnEnabled()) {
                logger.warn("Conflict with existing hole at " + index + " in " + parent);
            }
            index++;
        }
        final DiffHole hole = new DiffHole(index, state);
        parentHoleList.add(hole);
        return hole;
    }

    // 3 = changed, 1 = added, 99 = ancestor of a difference, 0 = unchanged; holes carry their own state
    public final int getState(final Object node) {
        // The checks run in this order, so a node that is both changed and an ancestor reports 3.
        if (node instanceof DiffHole) {
            final DiffHole hole = (DiffHole) node;
            return hole.getState();
        } else if (changedNodes.contains(node)) {
            return 3;
        } else if (addedNodes.contains(node)) {
            return 1;
        } else if (ancestorNodes.contains(node)) {
            return 99;
        }
        return 0;
    }

    @Override
    public final Object getChild(final Object parent, int index) {
        // A hole's children are all holes, held in its own list.
        if (parent instanceof DiffHole) {
            final DiffHole hole = (DiffHole) parent;
            return hole.getChildren().get(index);
        } else {
            final List<DiffHole> holes = holesByParent.get(parent);
            if ((holes == null) || (holes.isEmpty())) {
                return sourceModel.getChild(parent, index);
            } else {
                // oldIndex counts holes passed before the display index. With holes at 1 and 3,
                // index 2 passes hole 1, stops before 3 and returns source child 1; index 4 passes
                // both holes and returns source child 2.
                int oldIndex = 0;
                for (DiffHole hole : holes) {
                    if (index < hole.index) {
                        return sourceModel.getChild(parent, index - oldIndex);
                    } else if (index == hole.index) {
                        return hole;
                    } else {
                        oldIndex++;
                    }
                }
                return sourceModel.getChild(parent, index - oldIndex);
            }
        }
    }

    @Override
    public final int getChildCount(final Object parent) {
        if (parent instanceof DiffHole) {
            final DiffHole hole = (DiffHole) parent;
            return hole.getChildren().size();
        } else {
            final List<DiffHole> holes = holesByParent.get(parent);
            if ((holes == null) || (holes.isEmpty())) {
                return sourceModel.getChildCount(parent);
            } else {
                // Each hole adds one display row to its parent.
                return sourceModel.getChildCount(parent) + holes.size();
            }
        }
    }

    @Override
    public final boolean isLeaf(final Object node) {
        if (node instanceof DiffHole) {
            final DiffHole hole = (DiffHole) node;
            return hole.getChildren().isEmpty();
        }
        // A source node that has holes is never a leaf in this view, even when the source says it
        // is.
        final List<DiffHole> holes = holesByParent.get(node);
        if ((holes == null) || (holes.isEmpty()))
            return sourceModel.isLeaf(node);
        else {
            return false;
        }
    }

    @Override
    public final int getIndexOfChild(final Object parent, final Object child) {
        if (parent instanceof DiffHole) {
            final DiffHole hole = (DiffHole) parent;
            return hole.getChildren().indexOf(child);
        } else {
            final List<DiffHole> holes = holesByParent.get(parent);
            if ((holes == null) || (holes.isEmpty())) {
                return sourceModel.getIndexOfChild(parent, child);
            } else if (child instanceof DiffHole) {
                // Matched by identity, and the stored display index is returned.
                for (DiffHole hole : holes) {
                    if (hole == child)
                        return hole.getIndex();
                }
                return -1;
            } else {
                // Inverse of getChild. Source index 1 with holes at 1 and 3 is not below hole 1,
                // so one is added; it is below 3, so the result is display 2.
                int index = sourceModel.getIndexOfChild(parent, child);
                if (index == -1) {
                    return -1;
                }
                int oldIndex = 0;
                for (DiffHole hole : holes) {
                    if (index < hole.index) {
                        return index + oldIndex;
                    } else {
                        oldIndex++;
                    }
                }
                return index + oldIndex;
            }
        }
    }

    @Override
    public final Object getValueAt(final Object node, final int column) {
        // Holes show empty cells, ignore edits and are never editable.
        if (node instanceof DiffHole) {
            return null;
        }
        return sourceModel.getValueAt(node, column);
    }

    @Override
    public final void setValueAt(final Object value, final Object node, final int column) {
        if (node instanceof DiffHole) {
            return;
        }
        sourceModel.setValueAt(value, node, column);
    }

    @Override
    public final boolean isCellEditable(final Object node, final int column) {
        if (node instanceof DiffHole) {
            return false;
        }
        return sourceModel.isCellEditable(node, column);
    }

    @Override
    public final Class<?> getColumnClass(final int column) {
        return sourceModel.getColumnClass(column);
    }

    @Override
    public final int getColumnCount() {
        return sourceModel.getColumnCount();
    }

    @Override
    public final String getColumnName(final int column) {
        return sourceModel.getColumnName(column);
    }

    /**
     * Listeners go straight to the source model; this wrapper fires no events of its own.
     */
    @Override
    public final void addTreeModelListener(final TreeModelListener modelListener) {
        sourceModel.addTreeModelListener(modelListener);
    }

    @Override
    public final Object getRoot() {
        // Holes are never placed above the root, so the root is the source root.
        return sourceModel.getRoot();
    }

    @Override
    public final void removeTreeModelListener(final TreeModelListener treeModelListener) {
        sourceModel.removeTreeModelListener(treeModelListener);
    }

    @Override
    public final void valueForPathChanged(final TreePath path, final Object newValue) {
        sourceModel.valueForPathChanged(path, newValue);
    }
}
