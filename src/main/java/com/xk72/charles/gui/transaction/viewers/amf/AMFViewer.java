/*
 * Viewer that decodes an AMF body and shows it as a tree table through AMFTreeModel. decodeAmf
 * tries the main decoder and then the alternate one. renderViewer turns decoding errors into
 * TransactionViewerException with a user-facing message. It then picks a layout: a full AmfStream
 * message goes to setupTable, and any other decoded value is wrapped under a single named root.
 * Both layouts share the static setupTable for listeners, renderer and styling.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFDecoder;
import com.xk72.amf.AmfStream;
import com.xk72.amf.NotAMFException;
import com.xk72.charles.gui.lib.tree.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.tree.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.gui.transaction.viewers.lib.NamedValue;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.model.Transaction;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.jdt.annotation.NonNull;

public class AMFViewer extends AbstractAMFViewer {

	public AMFViewer() {
		super(ComponentViewer.class);
	}

    @Override
    public final String getTitle() {
        return "AMF";
    }
	
	protected ComponentViewer renderViewer(@NonNull Transaction transaction, int viewingChanges) throws TransactionViewerException {
		final Object data;
		try {
			data = decodeAmf(transaction, viewingChanges);
		} catch (NotAMFException e) {
			throw new TransactionViewerException("The data is not valid AMF. Please check the Text view to see if it contains unexpected data.");
		} catch (IOException e) {
			throw new TransactionViewerException("Failed to parse AMF: " + e.getMessage(), e);
		}
		
		if (data != null) {
			if (data instanceof AmfStream) {
				return this.setupTable(viewingChanges, transaction, (AmfStream) data);
			} else {
				return this.setupObjectTable(viewingChanges, transaction, data);
			}
		} else {
			return null;
		}
	}

	protected static Object decodeAmf(Transaction transaction, int viewingChanges) throws IOException {
		final byte[] bytes;
		if ((bytes = AbstractAMFViewer.getBody(transaction, viewingChanges)) != null) {
            AMFDecoder decoder = new AMFDecoder();
            try {
                return decoder.decode(bytes);
            } catch (NotAMFException e1) {
                try {
                    return decoder.decodeAlternate(bytes);
                } catch (NotAMFException ignored) {
                    throw e1;
                }
            }
		}
		return null;
	}

	protected static void setupTable(final JTreeTable treeTable, final AMFTreeModel model, final Transaction transaction) {
		treeTable.getTree().addTreeExpansionListener(new TreeExpansionHandler());
		// Row 2 is expanded at a fixed index. For a message root shown with its Header and Body
		// rows beneath it, that is the Body row.
		treeTable.getTree().expandRow(2);
		treeTable.addMouseListener(new AMFTreeMouseListener(model, transaction));
		treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
		TableUtils.styleTableWithOptions(treeTable, EnumSet.noneOf(TableUtils.TableOptions.class));
	}
	
	@Override
	protected ViewerContent createViewer(@NonNull Transaction transaction, int viewingChanges) throws TransactionViewerException {
		return this.renderViewer(transaction, viewingChanges);
	}
    
    @NonNull
    protected ComponentViewer setupTable(int viewingChanges, Transaction transaction, AmfStream data) {
        final AMFTreeModel model = new AMFTreeModel(data);
        final JTreeTable treeTable = new JTreeTable(model) {
			@Override
            public void doLayout() {
                TableUtils.sizeColumnsToContent(this);
                super.doLayout();
            }
        };
        setupTable(treeTable, model, transaction);
        
        // Walks from the last row down to row 3, so rows inserted by an expansion fall below the
        // index being handled and do not shift rows still to visit. Each step also expands the row
        // three further down.
        for (int row = treeTable.getTree().getRowCount() - 1; row >= 3; row--) {
            treeTable.getTree().expandRow(row);
            treeTable.getTree().expandRow(row + 3);
        }
        
        return new ComponentViewer(transaction, viewingChanges, treeTable);
    }

    // a decoded value that is not a full AMF message is shown under a single named root
    @NonNull
    private ComponentViewer setupObjectTable(int viewingChanges, Transaction transaction, Object data) {
        final AMFTreeModel model = new AMFTreeModel(new NamedValue("AMF Object", data));
        final JTreeTable treeTable = new JTreeTable(model) {
			@Override
            public void doLayout() {
                TableUtils.sizeColumnsToContent(this);
                super.doLayout();
            }
        };
        // Only the shared setup applies here, and no rows beyond row 2 are expanded.
        setupTable(treeTable, model, transaction);
        return new ComponentViewer(transaction, viewingChanges, treeTable);
    }
}
