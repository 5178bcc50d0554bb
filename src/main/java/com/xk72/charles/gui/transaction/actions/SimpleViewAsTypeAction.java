/*
 * Menu action that switches the viewer content type used for a transaction's request or response,
 * depending on the REQUEST bit in its mode. It reads the stored ViewerContentTypeConfig from a
 * transaction property. If the chosen type is already set, the override is cleared; otherwise a
 * new config with the chosen type replaces it.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeConfig;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SimpleViewAsTypeAction extends AbstractAction {
    
    /**
     * Bit flag tested with &. A mode without this bit applies to the response.
     */
    public final static int REQUEST = 0x1;
    
    /**
     * Property keys that hold the viewer choice on the transaction, with request and response kept
     * under separate keys.
     */
    private static final String REQUEST_VIEWER_CONTENT_TYPE_PROPERTY = "com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY";
    private static final String RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY = "com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY";
    
    private final TransactionSource holder;
    private final int mode;
    private final ViewerContentType contentType;
    
    public SimpleViewAsTypeAction(TransactionSource holder, int mode, ViewerContentType contentType) {
        super(contentType.getDisplayName());
        this.holder = holder;
        this.mode = mode;
        this.contentType = contentType;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Transaction transaction = holder.getTransaction();
        if (transaction != null) {
            ViewerContentTypeConfig config = null;
            if ((mode & REQUEST) != 0) {
                config = (ViewerContentTypeConfig) transaction.getProperty(REQUEST_VIEWER_CONTENT_TYPE_PROPERTY);
            } else {
                config = (ViewerContentTypeConfig) transaction.getProperty(RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY);
            }

            // Toggle: picking the type that is already stored sets the config to null and removes
            // the override. Any other pick, including the first, stores a fresh config for
            // contentType.
            if (config != null && config.getType() == contentType) {
                config = null;
            } else {
                config = new ViewerContentTypeConfig(contentType, null, false, null);
            }
            
            if ((mode & REQUEST) != 0) {
                transaction.putProperty(REQUEST_VIEWER_CONTENT_TYPE_PROPERTY, config, true);
            } else {
                transaction.putProperty(RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY, config, true);
            }
        }
    }

}
