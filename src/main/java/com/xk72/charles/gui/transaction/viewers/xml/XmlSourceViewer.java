/*
 * Shows a transaction's XML body reformatted by the inherited formatXml, as text/xml in a
 * SyntaxViewer. It applies only when there is a body and the inherited check passes. Parser and
 * I/O failures become TransactionViewerException, and parse errors keep their line and column.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.editors2.SyntaxViewer;
import com.xk72.charles.gui.transaction.editors2.TextViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XmlSourceViewer extends XmlTransactionViewer {

	public XmlSourceViewer() {
		super(TextViewer.class);
	}

	@Override
	public final boolean isApplicable(@NonNull Transaction transaction, int viewerContext) {
		// hasBody is tested first, so a message without a body is rejected before the inherited
		// check runs.
		if(hasBody(transaction, viewerContext) && super.isApplicable(transaction, viewerContext)) {
			return true;
		} else
			return false;
	}

	private TextViewer buildSourceContent(@NonNull Transaction transaction, int viewerContext) throws TransactionViewerException {
		
		String formatted;
		try {
			formatted = formatXml(transaction, viewerContext);
		} catch (ParserConfigurationException e) {
			throw new TransactionViewerException(e);
		} catch (SAXParseException e) {
			throw toViewerException(e);
		} catch (SAXException e) {
			throw new TransactionViewerException(e);
		} catch (IOException e) {
			throw new TransactionViewerException(e);
		}

		// A null result from formatXml yields no viewer rather than an empty one.
		if(formatted != null) {
			return new SyntaxViewer(transaction, viewerContext, false, formatted, "text/xml");
		} else 
			return null;
	}
	
	@Override
	public final String getName() {
		return super.getName();
	}

	@Override
	protected final ViewerContent createViewer(@NonNull Transaction transaction, int viewerContext) throws TransactionViewerException {
		return buildSourceContent(transaction, viewerContext);
	}

}
