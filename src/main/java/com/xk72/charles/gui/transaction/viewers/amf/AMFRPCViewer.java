/*
 * Viewer that shows an AMF RPC exchange as a tree table of method calls. It parses the request
 * body, then parses the response body against the parsed request with a shared AMFContext.
 * AMFRPC.buildMethodList pairs the two into an AMFMethodList, which is shown through
 * AMFRPCTreeModel. The table gets the popup menu, a reference-following mouse listener and rows
 * expanded so each method's parameters and result are open.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFContext;
import com.xk72.amf.AmfStream;
import com.xk72.amf.rpc.AMFRPC;
import com.xk72.amf.rpc.AMFRPC.AMFMethodList;
import com.xk72.charles.gui.lib.tree.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.tree.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.model.Transaction;

import java.io.EOFException;
import java.io.IOException;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;

public class AMFRPCViewer extends AbstractAMFViewer {
    public AMFRPCViewer() {
        super(ComponentViewer.class);
    }

    @Override
    public final String getTitle() {
        return "AMF RPC";
    }

    @Override
    public final boolean acceptsTransaction(@NonNull Transaction transaction, int viewingChanges) {
        // The viewingChanges argument is not used: the content type is always checked with 1, and
        // also with 2 once a response header exists.
        return super.acceptsTransaction(transaction, 1) && (transaction.getResponseHeader() == null || super.acceptsTransaction(transaction, 2));
    }

    @SneakyThrows
    private ComponentViewer renderViewer(@NonNull Transaction transaction, int viewingChanges) {
        try {
            byte[] body = transaction.getDecodedRequestBody();
            byte[] response = transaction.getDecodedResponseBody();
            if (body == null) {
                return null;
            }

            // The same context goes to both parse calls, so the response is read with whatever
            // state the request parse left in it.
            AMFContext context = new AMFContext();
			AmfStream request = AMFRPC.parseRequest(body, context);
			AmfStream responseObject = null;
			try {
				if (response != null) {
                    responseObject = AMFRPC.parseResponse(response, request, context);
                }
            } catch (EOFException ignored) {
                // a truncated response is treated as absent
            }

            AMFMethodList methodList = AMFRPC.buildMethodList(transaction, request, responseObject);
            AMFRPCTreeModel model = new AMFRPCTreeModel(methodList);
            final JTreeTable treeTable = new JTreeTable(model) {
				@Override
                public void doLayout() {
                    TableUtils.sizeColumnsToContent(this);
                    super.doLayout();
                }
            };
            treeTable.getTree().addTreeExpansionListener(new TreeExpansionHandler());
            treeTable.getTree().setRootVisible(false);
            treeTable.getTree().setShowsRootHandles(true);

            // Walks rows from the bottom up, so expanding a row only inserts rows below it and the
            // indices still to visit stay valid. For a single method at row 0, expanding it puts
            // Parameters at row 1 and Result at row 2. Row 2 is expanded before row 1, so Result
            // has not yet been pushed down. With several methods, each method row is collapsed
            // again afterwards.
            for (int row = treeTable.getRowCount() - 1; row >= 0; row--) {
                treeTable.getTree().expandRow(row);
                treeTable.getTree().expandRow(row + 2);
                treeTable.getTree().expandRow(row + 1);
                if (methodList.size() > 1) {
                    treeTable.getTree().collapseRow(row);
                }
            }

            treeTable.addMouseListener(new AMFTreeMouseListener(model, transaction));
            treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
            createPopupMenu(treeTable);
            return new ComponentViewer(transaction, viewingChanges, treeTable);
        } catch (IOException e) {
            throw new TransactionViewerException(e);
        }
    }

    @Override
    protected final ViewerContent createViewer(@NonNull Transaction transaction, int viewingChanges) {
        return renderViewer(transaction, viewingChanges);
    }
}
