package com.xk72.charles.gui.transaction.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup action that exports the popup's table as a JPG.
 */
class ChartJTableClosure1x1 extends AbstractAction {
	final ChartPopupListener popupListener;
	
	ChartJTableClosure1x1(ChartPopupListener popupListener, String name) {
		super(name);
		this.popupListener = popupListener;
	}

	public void actionPerformed(ActionEvent event) {
		popupListener.table.export();
	}
}
