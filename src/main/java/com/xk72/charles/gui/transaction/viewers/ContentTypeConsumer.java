/*
 * Callback that receives one viewer content-type configuration to act on.
 */
package com.xk72.charles.gui.transaction.viewers;

public interface ContentTypeConsumer {

	void accept(TransactionViewerContentTypeManager$ViewerContentTypeConfig contentType);

}
