/*
 * Frame that shows one or more selected transactions: its constructor installs a general panel
 * built by the subclass, then builds actions and layout, and showNodes retitles the frame and
 * passes the selection to the details panel.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.menus.ViewMenu;
import com.xk72.charles.gui.session.nodelist.NodeSelector;
import com.xk72.charles.gui.transaction.general.GeneralPanelBase;
import com.xk72.charles.model.ModelNode;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public abstract class TransactionFrame extends BaseFrame {
	public TransactionFrame(NodeSelector session) {
		super(session);

		setDetailsPanel(createGeneralPanel());

		createActions();
		initLayout();
	}

	@Override
	protected final void addMenuItems(ViewMenu viewMenu) {
		// Shortcuts are 1, 2 and 3 with the platform menu modifier, such as Command on macOS or
		// Ctrl elsewhere.
		viewMenu.add(firstItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		viewMenu.add(secondItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		viewMenu.add(thirdItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
	}
	
	protected abstract GeneralPanelBase createGeneralPanel();

	@Override
	protected final void showNodes(@NonNull Object nodes) {
		// A lone node is wrapped in a one-element array so updateDetails always gets an array; a
		// three-node array gets the title "3 requests".
		if (nodes instanceof ModelNode[]) {
			ModelNode[] selectedNodes = (ModelNode[])nodes;
			if (selectedNodes.length == 1) {
				setTitle(selectedNodes[0].toString());
			} else {
				setTitle(selectedNodes.length + " requests");
			}
			updateDetails(selectedNodes);
		} else {
			setTitle(nodes.toString());
			updateDetails(new ModelNode[] {(ModelNode)nodes});
		}
	}
}
