/*
 * Exports the transactions gathered from the given nodes to a file, through the exporter passed to
 * doExport.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.export.SessionExporter;
import com.xk72.charles.gui.session.actions.AbstractExportAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TransactionCollector;

import java.io.File;
import java.io.IOException;

public class ExportAction extends AbstractExportAction {

  private final ModelNode[] nodes;

  public ExportAction(final ModelNode[] nodes) {
    super("Export Session…");
    this.nodes = nodes;
  }

  public ExportAction(final ModelNode node) {
    this(new ModelNode[] {node});
  }

  @Override
  public void doExport(SessionExporter exporter, File file) throws IOException {
    final TransactionCollector collector = new TransactionCollector();
    // Collection happens at export time, so the file reflects the nodes' contents at that moment,
    // not when the action was created.
    collector.collectNodes(nodes);
    exporter.writeToFile(collector, file);
  }

  @Override
  protected String defaultFilename() {
    // Used as the default file name.
    return "Untitled";
  }
}
