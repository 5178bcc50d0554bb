/*
 * A frame for one validated transaction. Its constructor adds an overview tab of validator
 * messages to the tabbed pane and then builds ValidatorTabSwitcher on that same pane. View-menu
 * actions on the menu shortcut plus 1, 2 or 3 select tabs by fixed index. selectHit selects the
 * hit's node, switches to the viewer that handles the hit's location and passes the hit on to it.
 * Refreshing the content also refreshes the overview pane.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.menus.ViewMenu;
import com.xk72.charles.gui.session.NodeSelector;
import com.xk72.charles.gui.transaction.HitSelectable;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.gui.transaction.tabs.TransactionViewerTabs;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public class ValidatorTransactionViewFrame extends TransactionViewFrame {
	/**
	 * Receives the frame's NodeSelector, so messages double-clicked in it are sent back to the
	 * same session selection.
	 */
	final ValidatorOverview overviewPane;
	final TransactionViewerTabs transactionTabs;

	/**
	 * These actions select tabs by fixed index, so they depend on the order in which tabs are
	 * added to tabbedPane.
	 */
	private AbstractAction validatorAction = new AbstractAction("Validator") {
		@Override
		public void actionPerformed(ActionEvent e) {
			tabbedPane.setSelectedIndex(0);
		}
	};

	private final AbstractAction requestAction = new AbstractAction("Request") {
		@Override
		public void actionPerformed(ActionEvent e) {
			tabbedPane.setSelectedIndex(1);
		}
	};

	private final AbstractAction responseAction = new AbstractAction("Response") {
		@Override
		public void actionPerformed(ActionEvent e) {
			tabbedPane.setSelectedIndex(2);
		}
	};

	public ValidatorTransactionViewFrame(NodeSelector session) {
		super(session);
		overviewPane = new ValidatorOverview(new ValidatorTransactionViewer(), session);
		tabbedPane.add(overviewPane.getTitle(), overviewPane.getComponent());

		// Created after the overview tab is added; it calls refreshSelection on this frame
		// whenever its tabs report a change.
		transactionTabs = new ValidatorTabSwitcher(this, tabbedPane);
	}

	@SuppressWarnings("null")
	public final void selectHit(ModelNodeHit hit) {
		// The hit's node is selected first, and the tab is then chosen from the hit's location;
		// any location not listed below only selects the node.
		selectNode(hit.getNode());
		switch (hit.getWhere()) {
		// locations shown by the first viewer
		case 1:
		case 2:
		case 16:
			HitSelectable viewer0 = transactionTabs.getFirstViewer();
			tabbedPane.setSelectedComponent(viewer0.getComponent());
			viewer0.selectHit(hit);
			break;
		// locations shown by the second viewer
		case 4:
		// Location 8 is what ValidatorOverview.findHit produces, so message hits always go to the
		// second viewer.
		case 8:
			HitSelectable viewer1 = transactionTabs.getSecondViewer();
			tabbedPane.setSelectedComponent(viewer1.getComponent());
			viewer1.selectHit(hit);
			break;
		default:
			break;
		}
	}

	@Override
	protected final void populateMenu(ViewMenu m) {
		KeyStroke nKey;
		// getMenuShortcutKeyMaskEx supplies the platform's menu modifier, for example Ctrl on
		// Windows.
		nKey = KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
		m.add(validatorAction).setAccelerator(nKey);

		nKey = KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
		m.add(requestAction).setAccelerator(nKey);

		nKey = KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
		m.add(responseAction).setAccelerator(nKey);
	}

	@Override
	protected final void selectObject(@NonNull Object object) {
		// The cast requires every selected object to be a ModelNode; any other type throws
		// ClassCastException.
		setTitle(object.toString());
		showNodes(new @NonNull ModelNode[] { (ModelNode) object });
	}

	@Override
	public final boolean canClose() {
		if (super.canClose())
			return true;
		else
			return false;
	}

	@Override
	public void modelDescendantChanged(ModelEvent ev) {
	}

	@Override
	public final void refreshContent() {
		super.refreshContent();
		overviewPane.refresh();
	}
}
