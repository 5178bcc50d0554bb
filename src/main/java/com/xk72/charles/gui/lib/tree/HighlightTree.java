/*
 * A JTree that flashes collapsed nodes that hide a model change. The TreeModelRefresher added in
 * the constructor turns each model event into a highlightPath call, which finds the affected node
 * and starts its HighlightFade. The cell renderer then reads the fading level through
 * getHighlightLevel. Cell text can also come from the model when it implements TreeTextConverter.
 */
package com.xk72.charles.gui.lib.tree;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class HighlightTree extends JTree {

    /**
     * One fade per node object, created on its first highlight and reused afterwards.
     */
    private final Map<Object, HighlightFade> highlights = new HashMap<Object, HighlightFade>();

    private volatile boolean highlightingEnabled;

    public HighlightTree(TreeModel treeModel, boolean highlightingEnabled) {
        super(treeModel);
        this.highlightingEnabled = highlightingEnabled;
        TreeModelRefresher listener = new TreeModelRefresher(this);
        treeModel.addTreeModelListener(listener);
    }

    public void setHighlightingEnabled(boolean highlightingEnabled) {
        this.highlightingEnabled = highlightingEnabled;
    }

    final void highlightPath(TreePath path) {
        if (!highlightingEnabled)
            return;

        // For a change at a/b/c under a collapsed a, the loop climbs past the hidden c and b and
        // highlights a. If the first visible path is expanded, nothing is highlighted.
        while (path != null) {

            // walk up to the nearest visible path
            if (isVisible(path)) {

                if (!isExpanded(path)) {

                    // the change is hidden beneath this collapsed node, so highlight the node
                    final Object node = path.getLastPathComponent();

                    HighlightFade decay = highlights.get(node);
                    if (decay == null) {
                        decay = new HighlightFade(this);
                        highlights.put(node, decay);
                    }

                    decay.startFade(path);
                }
                break;
            }
            path = path.getParentPath();
        }
    }

    public float getHighlightLevel(Object o) {
        HighlightFade decay = highlights.get(o);
        if (decay == null) {
            return 0;
        }
        return decay.level;
    }

    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (treeModel instanceof TreeTextConverter)
            return ((TreeTextConverter) treeModel).convertValue(value, selected, expanded, leaf, row, hasFocus);
        else
            return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
    }
}
