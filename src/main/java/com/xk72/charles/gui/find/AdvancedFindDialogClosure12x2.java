/*
 * Action that deletes every selected node from the find dialog's hits tree, removing each from its
 * parent, and updates the status label with the remaining match count.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.lib.UnitAwareFormatter;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class AdvancedFindDialogClosure12x2 extends AbstractAction {
  final HitsMouseListener listener;

  AdvancedFindDialogClosure12x2(final HitsMouseListener listener, final String label) {
    this.listener = listener;
    super(label);
  }

  /**
   * The parent node comes from each path's parent path, so a selected path must have a parent. The
   * status text is reset after every removal, so the label ends on the count left after the last
   * one.
   */
  @Override
  public void actionPerformed(final ActionEvent e) {
    final TreePath[] paths = listener.dialog.tree.getSelectionPaths();
    for (final TreePath path : paths) {
      final ModelNode parentPath = (ModelNode) path.getParentPath().getLastPathComponent();
      final ModelNode oldChild = (ModelNode) path.getLastPathComponent();
      listener.dialog.hitsTreeModel.removeNode(parentPath, oldChild);
      final long hitCount = listener.dialog.hitsTreeModel.getMatchCount();
      listener.dialog.statusLabel.setText("Displaying " + UnitAwareFormatter.current().formatNumber(hitCount) + " results");
    }
  }
}
