/*
 * A Swing action labelled Expand All that passes each of a fixed set of tree paths to
 * TreeExpansionUtils.setExpanded with true, plus a static check for whether any path ends at a
 * non-leaf node.
 */
package com.xk72.charles.gui.actions;

import com.xk72.charles.gui.utils.TreeExpansionUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class ExpandPathAction extends AbstractAction {
    private final JTree tree;
    private final TreePath[] paths;

    public ExpandPathAction( JTree tree ) {
      this( tree, tree.getSelectionPaths() );
      }
    
    public ExpandPathAction( JTree tree, TreePath[] paths ) {
      super( "Expand All" );
      this.tree = tree;
      this.paths = paths;
      }
    
    @Override
    public void actionPerformed( ActionEvent e ) {
      for ( TreePath p : paths ) {
        TreeExpansionUtils.setExpanded( tree, p, true );
        }
      }
    
    /**
     * Returns true at the first path whose last component the tree's model does not report as a
     * leaf, and false for an empty array.
     */
    public static boolean hasNonLeafPath( JTree tree, TreePath[] paths ) {
      for ( TreePath p : paths ) {
        Object pathComp = p.getLastPathComponent();
        if ( ! tree.getModel().isLeaf( pathComp ) )
          return true;
        }
      return false;
      }
  }
