/*
 * Base for the AMF viewers. It reports the AMF content type and accepts a transaction only when
 * the content type header text for the given side names an AMF type.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractAMFViewer<@NonNull V extends ViewerContent> extends AbstractScrollPaneTransactionViewer<V> {
	public AbstractAMFViewer(@NonNull Class<V> viewerClass) {
		super(viewerClass);
	}

	@Override
	public final TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.AMF;
	}

    @Override
    public boolean acceptsTransaction(@NonNull Transaction transaction, int viewingChanges) {
        String contentType;
		if ((contentType = AbstractBodyViewer.getHeaderText(transaction, viewingChanges)) != null) {
			// The text must equal one of the two types exactly, case included. A null header or
			// any other value, including one with extra parameters, is rejected.
			if (contentType.equals("application/x-amf") || contentType.equals("application/x-amf3-object")) {
				return true;
			}
		}
        return false;
    }
}
