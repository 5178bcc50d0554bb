/*
 * A navigator for the session sequence tree. It allows selecting several rows, hides the session
 * root while showing expand handles on the top-level nodes, and renders cells with the session
 * renderer. Its search checks accept every node.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.tree.TreeExpansionHandler;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.gui.navigator.TreeNavigatorModel;
import com.xk72.charles.model.ModelNode;

import java.util.regex.Pattern;

import javax.swing.tree.TreeSelectionModel;

import org.eclipse.jdt.annotation.NonNull;

public final class SequenceNavigator extends TreeNavigator {
   public SequenceNavigator(TreeNavigatorModel<ModelNode> model) {
      super(model, ModelNode.class);
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
      tree.setShowsRootHandles(true);
      tree.setRootVisible(false);
      tree.setCellRenderer(new SessionTreeCellRenderer());
      tree.addTreeExpansionListener(new TreeExpansionHandler());
   }

   @Override
   public final boolean matchesPattern(final Pattern searchPattern, @NonNull final Object node) {
      return true;
   }

   @Override
   public final boolean matchesText(final String searchText, @NonNull final Object node) {
      return true;
   }
}
