/*
 * Table helper for rewrite sets that adds Import and Export buttons beneath the standard button
 * panel.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.xk72.charles.gui.helper.TableHelper;
import com.xk72.charles.gui.lib.table.ColumnFilterTarget;

class RulesTableHolder extends TableHelper<RewriteSet> {

  final RewriteTool.MySettingsPanel settingsPanel;

  RulesTableHolder(final RewriteTool.MySettingsPanel settingsPanel, final ColumnFilterTarget target) {
    super(target);
    this.settingsPanel = settingsPanel;
  }

  @Override
  public final JPanel createButtonPanel() {
    final JPanel panel = super.createButtonPanel();
    final JButton importButton = new JButton("Import");
    final JButton exportButton = new JButton("Export");
    importButton.addActionListener(new ImportSetsListener(this));
    exportButton.addActionListener(new ExportSetsListener(this));
    // Import follows the table's enabled state at creation and Export starts disabled; after that
    // ExportButtonSelectionListener reacts to row selection and ButtonStateListener to changes of
    // the table's enabled property.
    if (!table.isEnabled()) {
      importButton.setEnabled(false);
    }
    exportButton.setEnabled(false);
    // Import starts a new row spanning the panel, split into two cells that it shares with Export.
    panel.add(importButton, "newline,span,split 2,wmin button");
    panel.add(exportButton, "wmin button");
    table.getSelectionModel().addListSelectionListener(new ExportButtonSelectionListener(this, exportButton));
    table.addPropertyChangeListener("enabled", new ButtonStateListener(this, importButton, exportButton));
    return panel;
  }
}
