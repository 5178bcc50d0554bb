/*
 * Shows two AMF-decoded transaction parts side by side, with their differences marked: the current
 * transaction and the one stored under its "Transaction.Diff" property. acceptsTransaction accepts
 * only when the parent AMF viewer would accept both transactions for the same part. renderViewer
 * decodes both bodies and wraps each in a tree model. It then runs a node-comparing diff that
 * yields one model per side and places two tree tables in a horizontal split pane, with their
 * scrolling and expansion linked. createViewer simply delegates to renderViewer.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AmfStream;
import com.xk72.charles.gui.transaction.diff.DiffCharlesTreeCellRenderer;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.transaction.diff.DiffTreeTableModel;
import com.xk72.charles.gui.transaction.diff.NodeComparator;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.gui.transaction.viewers.lib.NamedValue;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.NetworkAddressInfo;
import com.xk72.charles.gui.utils.TreeExpansionUtils;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.eclipse.jdt.annotation.NonNull;

public class DiffAMFBodyViewer extends AMFViewer {
    @Override
    public final boolean acceptsTransaction(@NonNull Transaction t, int part) {
        Transaction diff;
        // The partner is tested first with the same part index, so a transaction with no partner,
        // or with one the parent viewer rejects, fails before the transaction itself is checked.
        if ((diff = (Transaction)t.getProperty("Transaction.Diff")) != null && super.acceptsTransaction(diff, part)) {
            return super.acceptsTransaction(t, part);
        }
        return false;
    }

    @Override
    protected final ComponentViewer renderViewer(@NonNull Transaction t, int part) throws TransactionViewerException {
        // Any IOException raised in this block, including from decoding, is rethrown wrapped as a
        // TransactionViewerException.
        try {
            Transaction diff = (Transaction)t.getProperty("Transaction.Diff");

            Object amfObj1;
            Object amfObj2;
            // Because of short-circuiting, the partner is decoded only if the first decode
            // succeeds; either result being null yields a null viewer rather than an error.
            if ((amfObj1 = decodeAmf(t, part)) == null || (amfObj2 = decodeAmf(diff, part)) == null) {
                return null;
            }

            AMFTreeModel model1, model2;
            // Both sides must have the same shape to be compared. Two streams are modelled
            // directly and a stream against a plain object is rejected. Two plain objects are each
            // wrapped under the same "AMF Object" name so their roots line up.
            if (amfObj1 instanceof AmfStream && amfObj2 instanceof AmfStream) {
                model1 = new AMFTreeModel(amfObj1);
                model2 = new AMFTreeModel(amfObj2);
            } else if (amfObj1 instanceof AmfStream || amfObj2 instanceof AmfStream) {
                throw new TransactionViewerException("Incompatible AMF streams for compare.");
            } else {
                model1 = new AMFTreeModel(new NamedValue("AMF Object", amfObj1));
                model2 = new AMFTreeModel(new NamedValue("AMF Object", amfObj2));
            }


            // diffModels[0] is paired with model1 (this transaction) and diffModels[1] with model2
            // (the partner), matching the table setup below.
            final DiffTreeTableModel[] diffModels = DiffTreeTableModel.diffWithComparator(model1, model2, new NodeComparator());

            final DiffJTreeTable treeTable1 = new DiffAMFBodyViewerClosure(this, diffModels[0]);
            final DiffJTreeTable treeTable2 = new DiffAMFBodyViewerClosure2(this, diffModels[1]);

            setupTable(treeTable1, model1, t);
            treeTable1.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
            treeTable1.prepareStyle();

            setupTable(treeTable2, model2, diff);
            treeTable2.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
            treeTable2.prepareStyle();

            JScrollPane tableSplit1 = new JScrollPane(treeTable1);
            JScrollPane tableSplit2 = new JScrollPane(treeTable2);

            // Scroll positions and tree expansion are linked so that corresponding rows stay
            // aligned across the two panes.
            NetworkAddressInfo.syncScrolling(tableSplit1, tableSplit2);
            TreeExpansionUtils.linkExpansion(treeTable1.getTree(), treeTable2.getTree(), false);

            final JSplitPane diffSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            // A weight of 0.5 shares any extra width equally between the left and right panes.
            diffSplitPane.setResizeWeight(0.5d);

            diffSplitPane.setLeftComponent(tableSplit1);
            diffSplitPane.setRightComponent(tableSplit2);

            return new ComponentViewer(t, part, diffSplitPane);
        } catch (IOException e) {
            throw new TransactionViewerException(e);
        }
    }

    @Override
    protected final ViewerContent createViewer(@NonNull Transaction t, int part) throws TransactionViewerException {
        return renderViewer(t, part);
    }
}
