/*
 * Builds the popup for one validator transaction. It offers to copy the URL of the transaction's
 * source, and to repeat and validate the menu's nodes.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.RepeatAndValidateAction;
import com.xk72.charles.validator.ValidatorTransaction;
import com.xk72.common.net.Location;

import java.awt.event.MouseEvent;

import org.eclipse.jdt.annotation.NonNull;

public class ValidatorTransactionPopupMenu extends AbstractModelNodePopupMenu {

	private final ValidatorTransaction transaction;
	
	public ValidatorTransactionPopupMenu(@NonNull ValidatorTransaction transaction, NavigatorBase<?> navigator) {
		super(transaction, navigator, null, null);
		this.transaction = transaction;
	}

	@Override
	protected void prepare(MouseEvent event) {
		add(new CopyURLAction(transaction.getSource()));
		add(new RepeatAndValidateAction(nodes));
	}

	@Override
	protected Location toLocation() {
		// No location is offered for this menu, so any call throws UnsupportedOperationException
		// instead of returning one.
		throw new UnsupportedOperationException();
	}

}
