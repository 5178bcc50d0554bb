/*
 * Copies the URLs of the transactions that the collector gathers from the given nodes to the
 * system clipboard as one block of text.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TransactionCollector;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

public class CopyURLsAction extends CopyURLAction {

  private final ModelNode[] nodes;

  public CopyURLsAction(ModelNode[] nodes) {
    super("Copy URLs");
    this.nodes = nodes;
  }

  public CopyURLsAction(ModelNode node) {
    this(new ModelNode[] {node});
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    final StringBuffer buffer = new StringBuffer();

    final TransactionCollector collector = new TransactionCollector();
    collector.collectNodes(nodes);
    // The collected transactions, not the raw nodes, are what the inherited appendURLs writes into
    // the buffer.
    appendURLs(collector.getTransactions().toArray(new ModelNode[collector.getTransactions().size()]), buffer);

    final StringSelection selection = new StringSelection(buffer.toString());
    final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // StringSelection is its own clipboard owner, so no separate owner object is needed.
    clipboard.setContents(selection, selection);
  }
}
