/*
 * A transaction frame that uses a HostPathViewer as its general panel; everything else, including
 * node selection, comes from TransactionFrame.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.session.NodeSelector;
import com.xk72.charles.gui.transaction.frames.TransactionFrame;
import com.xk72.charles.gui.transaction.general.GeneralPanel;

public class ValidatorFrame extends TransactionFrame {
	public ValidatorFrame(NodeSelector session) {
		super(session);
	}

	@Override
	protected final GeneralPanel createGeneralPanel() {
		return new HostPathViewer();
	}
}
