package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction;

import java.awt.datatransfer.Transferable;

/**
 * Copy action that places an image of the popup's table on the clipboard.
 */
class ChartJTableClosure1x2 extends CopyToClipboardAction {
	final ChartPopupListener popupListener;

	ChartJTableClosure1x2(ChartPopupListener popupListener, String name) {
		super(name);
		this.popupListener = popupListener;
	}

	protected Transferable getBody() {
		return new ImageTransferable(popupListener.table.updateColumnStates());
	}
}
