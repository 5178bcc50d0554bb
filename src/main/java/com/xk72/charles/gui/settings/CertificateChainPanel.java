/*
 * Shows a certificate chain as a two-column tree table of fields and values under a hidden root,
 * one subtree per certificate. setCertificates stores the array, rebuilds the root's children with
 * CertificateTreeBuilder, and tells the model its structure changed so the view refreshes.
 * prepareTable styles the table and its tree and wraps them in a scroll pane.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.helper.CertificateTreeBuilder;
import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.treetable.ColumnTreeTableModel;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.gui.utils.TableUtils$TableOptions;
import com.xk72.charles.gui.utils.TreeExpansionUtils;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.lib.UnitAwareFormatter;
import com.xk72.charles.lib.ValueFormatter;

import java.awt.GridLayout;
import java.security.cert.Certificate;
import java.util.EnumSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CertificateChainPanel extends JPanel {
  /**
   * One formatter is shared by every certificate node, for the value text in each subtree.
   */
  private final ValueFormatter formatter = new UnitAwareFormatter();
  
  private final DefaultTreeTableNode root = new DefaultTreeTableNode("Certificates");
  private final ColumnTreeTableModel model = new ColumnTreeTableModel(root);
  private final JTreeTable table;

  private Certificate[] certs;

  public CertificateChainPanel() {
    super(new GridLayout(1, 1));

    model.addColumn("Field");
    model.addColumn("Value", String.class);
    // Columns are resized to fit their content each time the table lays out, so values stay
    // readable after the rows change.
    table = new JTreeTable(model) {
      public void doLayout() {
        TableUtils.sizeColumnsToContent(this);
        super.doLayout();
      }
    };
    add(prepareTable(table));
    
    // The component takes its name from the root label.
    UIUtils.setComponentName(this, root.getName());
  }
  
  protected JScrollPane prepareTable(JTreeTable tab) {
    UIUtils.styleComponent(tab);
    
    TableUtils.styleTableWithOptions(tab, EnumSet.noneOf(TableUtils$TableOptions.class));

    TreeExpansionUtils.configure(tab.getTree());
    // The constant root label is hidden; each certificate appears as a top-level node with its own
    // expand handle.
    tab.getTree().setRootVisible(false);
    tab.getTree().setShowsRootHandles(true);
    tab.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());

    // Selection works by whole rows, matching a field/value display.
    tab.setColumnSelectionAllowed(false);
    tab.setRowSelectionAllowed(true);
    tab.setShowVerticalLines(false);

    tab.addMouseListener(new ColumnSortMouseListener(1));

    JScrollPane sp;
    UIUtils.styleComponent(sp = new JScrollPane(tab));
    return sp;
  }
  
  public Certificate[] getCertificates() {
    return certs;
  }

  /**
   * A null array leaves the tree empty. The structure event must follow the child changes, or the
   * view keeps showing the old rows. Returns this so calls can be chained.
   */
  public CertificateChainPanel setCertificates(Certificate[] certs) {
    this.certs = certs;
    root.removeAllChildren();
    if (certs != null) {
      for (Certificate cert : certs) {
        root.add(CertificateTreeBuilder.buildCertificateNode(cert, formatter));
      }
    }
    model.fireNodeStructureChanged(root);
    return this;
  }
}
