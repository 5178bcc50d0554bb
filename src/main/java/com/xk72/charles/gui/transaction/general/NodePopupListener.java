/*
 * Shows a context menu for the owner panel's current selection when a mouse event is the
 * platform's popup trigger.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.session.popups.HostPopupMenu;
import com.xk72.charles.gui.session.popups.MultipleNodePopupMenu;
import com.xk72.charles.gui.session.popups.PathPopupMenu;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class NodePopupListener extends MouseAdapter {
	private NodeSelectionPanel owner;

	NodePopupListener(NodeSelectionPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public final void mousePressed(MouseEvent e) {
		if (e.isConsumed()) {
			return;
		}
		// Both press and release are checked because platforms differ in which one is the popup
		// trigger.
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		if (e.isConsumed()) {
			return;
		}
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	private void showPopup(MouseEvent e) {
		@NonNull
		ModelNode @Nullable [] session = owner.selectedNodes;
		if (session != null) {
			// A single node gets the menu for its type, and a type other than these three gets
			// none; any other selection length, zero included, gets the multiple-node menu.
			if (session.length == 1) {
				@Nullable
				ModelNode selectedNode = session[0];
				if (selectedNode instanceof Transaction) {
					new TransactionViewerPopupMenu((Transaction)selectedNode).show(e);
				} else if (selectedNode instanceof Path) {
					new PathPopupMenu((Path)selectedNode, null, null, null).show(e);
				} else if (selectedNode instanceof Host) {
					new HostPopupMenu((Host)selectedNode, null, null, null).show(e);
				}
			} else {
				new MultipleNodePopupMenu(session, null, null, null).show(e);
			}
		}
		// The event is consumed even when no menu was shown, so listeners that check isConsumed
		// ignore it.
		e.consume();
	}
}
