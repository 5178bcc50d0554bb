/*
 * Shows a transaction's XML body as an expandable tree table. The inherited parseDocument builds a
 * DOM, a DomTreeTableModel wraps it, and a JTreeTable draws it with XML cell rendering and columns
 * sized to their content. It applies only when there is a body and the inherited check passes.
 * Parse and I/O failures become TransactionViewerException, and parse errors keep their line and
 * column.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.tree.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.editors2.TreeTableViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlTreeViewer extends XMLViewerBase {

	public XmlTreeViewer() {
		super(TreeTableViewer.class);
	}

	@Override
	public final boolean isApplicable(@NonNull Transaction transaction, int viewerContext) {
		if(hasBody(transaction, viewerContext) && super.isApplicable(transaction, viewerContext)) {
			return true;
		} else
			return false;
	}
	
	private TreeTableViewer buildTreeView(@NonNull Transaction transaction, int viewerContext) throws TransactionViewerException {
		Document document;

		try {
			document = parseDocument(transaction, viewerContext);
		} catch (ParserConfigurationException e) {
			throw new TransactionViewerException(e);
		} catch (IOException e) {
			throw new TransactionViewerException(e);
		} catch (SAXParseException e) {
			throw toViewerException(e);
		} catch (SAXException e) {
			throw new TransactionViewerException(e);
		}

		// A null document yields no viewer.
		if(document != null) {

			DomTreeTableModel model = new DomTreeTableModel(document);
			// The table is created over a placeholder model and configured before the real model
			// is set; the anonymous subclass resizes the columns to their content on each layout.
			JTreeTable table = new JTreeTable(new DomTreeTableModel(new Object())) {
				@Override
				public void doLayout() {
					TableUtils.sizeColumnsToContent(this);
					super.doLayout();
				}
			};
			
			configureTable(table);
			
			table.setTreeTableModel(model);
			// The document root is hidden and root handles are shown. Row 0, the first visible
			// child, is then expanded so the top level of content is open.
			table.getTree().setRootVisible(false);
			table.getTree().setShowsRootHandles(true);
			table.getTree().addTreeExpansionListener(new TreeExpansionHandler());
			table.getTree().setCellRenderer(new XMLTreeCellRenderer());
			table.getTree().expandRow(0);

			return new TreeTableViewer(transaction, viewerContext, table);
		} else
			return null;
	}

	@Override
	public final int getOrder() {
		return super.getOrder();
	}

	@Override
	public final String getName() {
		return super.getName();
	}

	@Override
	protected final ViewerContent createViewer(@NonNull Transaction transaction, int viewerContext)
			throws TransactionViewerException {
		return buildTreeView(transaction, viewerContext);
	}

}
