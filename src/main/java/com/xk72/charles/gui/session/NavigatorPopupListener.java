/*
 * Mouse listener for navigator components that opens the session frame's context menu. Both press
 * and release are checked because platforms differ in which of them is the popup trigger. On a
 * trigger, the node under the pointer is selected first, the navigator's selection is passed to
 * showPopup, and the event is consumed.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.model.ModelNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class NavigatorPopupListener extends MouseAdapter {

	private AbstractSessionFrame sessionFrame;

	NavigatorPopupListener(final AbstractSessionFrame sessionFrame) {
		this.sessionFrame = sessionFrame;
	}

	@Override
	public final void mousePressed(final MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e);
			e.consume();
		}
	}

	@Override
	public final void mouseReleased(final MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e);
			e.consume();
		}
	}

	private static void selectNodeAt(final MouseEvent e) {
		NavigatorBase.fromObject(e.getSource()).selectAtLocation(e.getX(), e.getY());
	}
	
	private void showPopupMenu(final MouseEvent e) {
		// select the item that is under the cursor
		selectNodeAt(e);
		final NavigatorBase<?> navigator = NavigatorBase.fromObject(e.getSource());
		final @NonNull ModelNode @Nullable [] selectedObjects = navigator.getSelectedObjects();
		// A null selection shows no popup.
		if (selectedObjects != null) {
			sessionFrame.showPopup(selectedObjects, navigator, e);
		}
	}
}
