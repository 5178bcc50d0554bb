/*
 * A Swing action labelled Collapse All that, when fired, passes each of a fixed set of tree paths
 * to TreeExpansionUtils.setExpanded with false.
 */
package com.xk72.charles.gui.actions;

import com.xk72.charles.gui.utils.TreeExpansionUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class CollapsePathAction extends AbstractAction {
    private final JTree tree;
    private final TreePath[] paths;

    public CollapsePathAction( JTree tree ) {
       // Captures the selection at construction time, so later selection changes do not alter
       // which paths collapse.
       this( tree, tree.getSelectionPaths() );
      }
    
    public CollapsePathAction( JTree tree, TreePath[] paths ) {
      super( "Collapse All" );
      this.tree = tree;
      this.paths = paths;
      }
    
    @Override
    public void actionPerformed( ActionEvent e ) {
      for ( TreePath p : paths ) {
        TreeExpansionUtils.setExpanded( tree, p, false );
        }
      }
   
  }
