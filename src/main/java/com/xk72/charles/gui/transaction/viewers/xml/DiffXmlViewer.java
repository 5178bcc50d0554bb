/*
 * Shows a line diff between the formatted XML of a transaction and that of the transaction stored
 * in its "Transaction.Diff" property. Both are formatted by the inherited formatXml and split on
 * newlines. The two line arrays are compared, and the resulting list is drawn by ResultListDialogs
 * inside a ComponentViewer. Parser and I/O failures are rethrown as TransactionViewerException.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.ResultListDialogs;
import com.xk72.charles.model.Transaction;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class DiffXmlViewer extends XmlTransactionViewer {

	public DiffXmlViewer() {
		super(ComponentViewer.class);
	}

	@Override
	public final boolean isApplicable(@NonNull Transaction transaction, int viewerContext) {
		Transaction diffTransaction;
		// Applies only when a diff partner exists and both it and this transaction pass the
		// inherited XML check for the same context.
		if((diffTransaction = (Transaction)transaction.getProperty("Transaction.Diff")) != null && 
				super.isApplicable(diffTransaction, viewerContext) &&
				super.isApplicable(transaction, viewerContext)) {
			return true;
		} else
			return false;
	}

	private ComponentViewer buildDiffContent(@NonNull Transaction transaction, int viewerContext) throws TransactionViewerException {
		Transaction diffTransaction = (Transaction)transaction.getProperty("Transaction.Diff");
		String text1, text2;
		try {
			// If either formatXml call returns null, control falls through to return null and no
			// viewer is built; the second transaction is formatted only after the first succeeds.
			if((text1 = formatXml(transaction, viewerContext)) != null && (text2 = formatXml(diffTransaction, viewerContext)) != null) {
				String[] lines1 = text1.split("\n");
				String[] lines2 = text2.split("\n");
				List act = new org.DORf.DORf.DORf.sPLU<>(lines1, lines2).aJxm();

				ResultListDialogs dialogs = new ResultListDialogs();
				dialogs.updateDiff(lines1, lines2, act);
				return new ComponentViewer(transaction, viewerContext, dialogs.getComponent());
			}
		} catch (ParserConfigurationException e) {
			throw new TransactionViewerException(e);
		} catch (SAXParseException e) {
			// SAXParseException is caught before its parent SAXException so that the message keeps
			// the line and column.
			throw toViewerException(e);
		} catch (SAXException e) {
			throw new TransactionViewerException(e);
		} catch (IOException e) {
			throw new TransactionViewerException(e);
		}
		return null;
	}
	
	@Override
	public final String getName() {
		return super.getName();
	}

	@Override
	protected final ViewerContent createViewer(@NonNull Transaction transaction, int viewerContext) throws TransactionViewerException {
		return buildDiffContent(transaction, viewerContext);
	}

}
