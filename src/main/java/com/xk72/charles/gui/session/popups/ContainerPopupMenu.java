/*
 * Builds the menu for a container node, with find-in-container, sorting, expand/collapse and
 * clear.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.find.AdvancedFindDialog;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.actions.FindInNodesAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeContainer;
import com.xk72.common.net.Location;

import java.awt.event.MouseEvent;

import org.eclipse.jdt.annotation.NonNull;

public class ContainerPopupMenu extends AbstractModelNodePopupMenu {
	private final ModelNodeContainer container;

	public ContainerPopupMenu(@NonNull final ModelNodeContainer container,
			final NavigatorBase<?> navigator, final AdvancedFindDialog findDialog) {
		// A null focus matcher means addFocus would add nothing for this menu.
		super(container, navigator, null, findDialog);
		this.container = container;
	}

	@Override
	protected void prepare(final MouseEvent event) {
		if (this.findDialog != null)
			this.add(new FindInNodesAction(this.findDialog, this.container));
		this.addReorder();
		this.addClear();
	}

	@Override
	protected Location toLocation() {
		return this.container.toLocation();
	}

	/**
	 * Sorting applies to the container itself, so its own children are reordered, not the
	 * container's siblings under its parent.
	 */
	@Override
	protected ModelNode toSort() {
		return this.nodes[0];
	}
}
