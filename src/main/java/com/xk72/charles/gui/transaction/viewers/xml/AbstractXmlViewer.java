/*
 * Decides whether a transaction body holds XML, either from an XML content type or from an XML
 * declaration near the start of the body. It also turns the body into a SAX InputSource for
 * subclasses to parse. Both steps decode at most the first 1024 bytes to find the declaration, and
 * the input is then decoded from that offset.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyUtils;
import com.xk72.util.NameUtils;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public abstract class AbstractXmlViewer<@NonNull V extends ViewerContent> extends AbstractScrollPaneTransactionViewer<V> {

	/**
	 * Set by isApplicable: true only when the content type itself names XML, and false after a
	 * match on the declaration alone.
	 */
	protected boolean xmlDetected;

	/**
	 * Decodes at most the first 1024 bytes, using the platform default charset when the name is
	 * null or unsupported; a null body gives null.
	 */
	private static String decodePrefix(byte[] body, String charsetName) {
		String bodyText = null;
		if(body != null) {
			if(charsetName != null) {
				try {
					bodyText = new String(body, 0, Math.min(1024, body.length), charsetName);
				} catch (UnsupportedEncodingException e) {
					bodyText = new String(body, 0, Math.min(1024, body.length));
				}
			} else 
				bodyText = new String(body, 0, Math.min(1024, body.length));
		}
		return bodyText;
	}

	/**
	 * Returns where '<?xml ' starts once the trimmed prefix begins with it, else -1; for example,
	 * two leading newlines followed by the declaration give 2.
	 */
	private static int findXmlOffset(byte[] body, String charsetName) {
		String bodyText;
		if((bodyText = decodePrefix(body, charsetName)) != null) {
			if(bodyText.trim().startsWith("<?xml ")) {
				return bodyText.indexOf("<?xml ");
			} else 
				return -1;
		} else
			return -1;
	}
	
	public AbstractXmlViewer(@NonNull Class<V> contentType) {
		super(contentType);
	}

	@Override
	public final ViewerContentType getContentType() {
		return ViewerContentType.XML;
	}

	protected static InputSource createInputSource(Transaction transaction, int viewerContext) {
		Fields headers = AbstractBodyViewer.selectHeaders(transaction, viewerContext);
		byte[] body = getBody(transaction, viewerContext);
		
		// UTF-8 is the fallback when neither the headers nor the body name a charset.
		String charset = BodyUtils.charsetFrom(headers, body);
		if(charset == null)
			charset = "UTF-8";
		
		// Any text before the declaration is skipped; with no declaration, decoding starts at 0.
		int offset = findXmlOffset(body, charset);
		if(offset < 0)
			offset = 0;
		
		String data = BodyUtils.decodeBody(charset, body, offset, body.length - offset);

		// escape any ampersands
		data = NameUtils.replace(data, "&", "&amp;");
		
		InputSource is = new InputSource(new StringReader(data));
		is.setSystemId(transaction.toURL().toString());
		return is;
	}

	@Override
	public boolean isApplicable(@NonNull Transaction transaction, int viewerContext) {
		xmlDetected = false;
		
		String contentType = AbstractBodyViewer.getHeaderText(transaction, viewerContext);
		
		if (BodyUtils.isXmlContentType(contentType)) {
			xmlDetected = true;
			return true;
		}
		
		// Without an XML content type, a body still qualifies if its start holds a declaration;
		// here the charset comes only from the headers.
		if(hasBody(transaction, viewerContext)) {
			Fields headers = AbstractBodyViewer.selectHeaders(transaction, viewerContext);
			String charsetName = BodyUtils.charsetName(headers);
			byte[] body = getBody(transaction, viewerContext);
			int offset = findXmlOffset(body, charsetName);
			if(offset != -1)
				return true;
			else
				return false;
		} else
			return false;
		
	}

	protected static TransactionViewerException toViewerException(SAXParseException e) {
		return new TransactionViewerException("Failed to Parse XML Document\nReason: " + e.getMessage()
				+ "\nLine: " + e.getLineNumber() + " Column: " + e.getColumnNumber());
	}
}
