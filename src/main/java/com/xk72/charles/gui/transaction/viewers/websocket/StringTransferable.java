/*
 * Wraps a string as a clipboard Transferable that offers only the plain string flavor and returns
 * the text it was given at construction.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

final class StringTransferable implements Transferable {
	private String transferText;
	private String originalText;
	
	StringTransferable(String text) {
		originalText = text;
		transferText = originalText;
	}

	@Override
	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.stringFlavor.equals(flavor);
	}

	@Override
	public final DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[]{DataFlavor.stringFlavor};
	}

	@Override
	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Any flavor other than stringFlavor is rejected with UnsupportedFlavorException, as the
		// Transferable contract expects.
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return transferText;
	}

}
