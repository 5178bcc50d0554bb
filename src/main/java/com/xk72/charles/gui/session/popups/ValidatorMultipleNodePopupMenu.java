/*
 * Builds a short popup for several validator nodes at once: a repeat-and-validate action over all
 * the nodes, then the reorder items. No location matcher or find dialog is given to the
 * superclass.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.transaction.actions.RepeatAndValidateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.common.net.Location;

import java.awt.event.MouseEvent;

import org.eclipse.jdt.annotation.NonNull;

public class ValidatorMultipleNodePopupMenu extends AbstractModelNodePopupMenu {

	public ValidatorMultipleNodePopupMenu(@NonNull ModelNode @NonNull [] nodes, NavigatorBase<?> navigator) {
		super(nodes, navigator, null, null);
	}

	@Override
	protected void prepare(MouseEvent event) {
		add(new RepeatAndValidateAction(nodes));
		addSeparator();
		addReorder();
	}

	@Override
	protected Location toLocation() {
		// A group of nodes has no single location, so calling this always throws.
		throw new UnsupportedOperationException();
	}

}
