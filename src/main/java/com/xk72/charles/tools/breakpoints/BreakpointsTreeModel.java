/*
 * Navigator model for pending breakpoint hits. It keeps a Swing tree with a fixed root and one
 * leaf per hit, plus a map from each hit to its node, so removal and path lookup need no tree
 * search. Adds append to the root and reload the tree; removals drop only tracked hits. Both then
 * call the navigator's add/remove notifications.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.navigator.NavigatorModel;
import com.xk72.charles.gui.navigator.TreeNavigatorModel;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class BreakpointsTreeModel extends NavigatorModel<BreakpointHit> implements TreeNavigatorModel
{
  private DefaultTreeModel treeModel;
  private DefaultMutableTreeNode rootNode;
  /**
   * Keyed by the hit's `equals`/`hashCode`. The count and empty checks read this map, not the
   * tree.
   */
  private final Map<BreakpointHit, DefaultMutableTreeNode> breakpointNodes = new WeakHashMap<BreakpointHit, DefaultMutableTreeNode>();

  public BreakpointsTreeModel()
  {
    // `isLeaf` is forced false, so the root stays a folder even with no children.
    rootNode = new DefaultMutableTreeNode(this)
    {
      @Override
      public boolean isLeaf()
      {
        return false;
      }
    };
    rootNode.setAllowsChildren(true);
    treeModel = new DefaultTreeModel(rootNode);
  }

  @Override
  public final TreeModel getTreeModel()
  {
    return treeModel;
  }

  public final void addBreakpoint(BreakpointHit breakpointHit)
  {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(breakpointHit);
    rootNode.add(node);
    breakpointNodes.put(breakpointHit, node);
    // `reload()` signals that the whole structure changed. It runs before `notifyAdded()`, so
    // listeners see the new node.
    treeModel.reload();

    notifyAdded();
  }

  public final void removeBreakpoint(BreakpointHit breakpointHit)
  {
    DefaultMutableTreeNode node;
    // A hit that was never added, or was already removed, changes nothing and sends no
    // notification.
    if ((node = breakpointNodes.remove(breakpointHit)) != null)
    {
      treeModel.removeNodeFromParent(node);

      notifyRemoved();
    }
  }

  public final boolean hasNoBreakpoints()
  {
    return breakpointNodes.isEmpty();
  }

  public final int breakpointCount()
  {
    return breakpointNodes.size();
  }

  /**
   * Children are appended in order, so this is the earliest hit still present; it returns null
   * when the root is empty.
   */
  public final BreakpointHit firstBreakpoint()
  {
    if (rootNode.getChildCount() > 0)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(0);
      return (BreakpointHit) node.getUserObject();
    }
    return null;
  }

  @Override
  public final TreePath getPath(Object object) {
    BreakpointHit hit = (BreakpointHit)object;
    DefaultMutableTreeNode treeNode;
    if ((treeNode = breakpointNodes.get(hit)) != null) {
      return new TreePath(treeNode.getPath());
    }
    return null;
  }
}
