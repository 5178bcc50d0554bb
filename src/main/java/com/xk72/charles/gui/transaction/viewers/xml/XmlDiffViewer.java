/*
 * Shows two XML bodies side by side as a diff. A transaction qualifies only when it carries
 * another transaction under the "Transaction.Diff" property and both pass the parent's canView
 * check. createViewer parses both bodies into DOM documents, diffs them into a pair of tree-table
 * models with a NodeComparator, and places each model in its own scroll pane inside a horizontal
 * split. The two scroll panes and the two trees are linked, and the result is wrapped in a
 * ComponentViewer.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.transaction.diff.DiffTreeTableModel;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.NetworkAddressInfo;
import com.xk72.charles.gui.utils.TreeExpansionUtils;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlDiffViewer extends XmlTreeViewer {

  public XmlDiffViewer() {
    super(ComponentViewer.class);
  }

  @Override
  public final boolean canView(final @NonNull Transaction transaction, final int headerLength) {
    final Transaction diff;

    // The diff partner is looked up first because both checks below need it; a missing property
    // ends the test with false.
    if ((diff = (Transaction)transaction.getProperty("Transaction.Diff")) == null)
      return false;
    if (!super.canView(diff, headerLength))
      return false;
    else if (!super.canView(transaction, headerLength))
      return false;

    return true;
  }

  private ComponentViewer buildDiffView(final @NonNull Transaction transaction, final int headerLength) throws TransactionViewerException {
    try {

      final Transaction diff = (Transaction)transaction.getProperty("Transaction.Diff");

      final Document document1, document2;

      // If either body fails the XML check, the method returns null rather than throwing, so no
      // viewer is built for this transaction.
      if ((document1 = parseDocument(transaction, headerLength)) == null)
        return null;
      if ((document2 = parseDocument(diff, headerLength)) == null)
        return null;

      @NonNull DiffTreeTableModel[] models;
      // models[0] is built for the transaction itself and is shown on the left; models[1] is built
      // for the diff partner and is shown on the right.
      models = DiffTreeTableModel.diffWithComparator(new XmlNodeModel(document1), new XmlNodeModel(document2), new NodeComparator());

      DiffJTreeTable tree1, tree2;
      tree1 = new DiffJTreeTable(models[0]);
      configureTable(tree1);
      tree1.prepareStyle();
      tree2 = new DiffJTreeTable(models[1]);
      configureTable(tree2);
      tree2.prepareStyle();

      JScrollPane sp1, sp2;
      sp1 = new JScrollPane(tree1);
      sp2 = new JScrollPane(tree2);
      NetworkAddressInfo.syncScrolling(sp1, sp2);

      TreeExpansionUtils.linkTrees(tree1.getTree(), tree2.getTree(), false);

      JSplitPane jsp;

      jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      // A resize weight of 0.5 shares extra width evenly, so the two sides stay the same size when
      // the window is resized.
      jsp.setResizeWeight(0.5);
      jsp.setLeftComponent(sp1);
      jsp.setRightComponent(sp2);
      // Only the left tree's root row is expanded here, after linkTrees has been called on the
      // pair.
      tree1.getTree().expandRow(0);

      return new ComponentViewer(transaction, headerLength, jsp);

    } catch (final SAXParseException pe) {
      // Parse errors are converted by toViewerException. This catch must come before the
      // SAXException one, because SAXParseException is its subclass and would otherwise never
      // reach it.
      throw toViewerException(pe);
    } catch (final SAXException e) {
      throw new TransactionViewerException(e);
    } catch (final ParserConfigurationException e) {
      throw new TransactionViewerException(e);
    } catch (final IOException e) {
      throw new TransactionViewerException(e);
    }
  }

  /**
   * Both overrides only delegate to the parent; declaring them final stops subclasses from
   * changing the order or the name.
   */
  @Override public final int getOrder() {
    return super.getOrder();
  }

  @Override public final String getName() {
    return super.getName();
  }

  @Override protected final ViewerContent createViewer(final @NonNull Transaction transaction, final int headerLength) throws TransactionViewerException {
    return buildDiffView(transaction, headerLength);
  }
}
