/*
 * On release of Backspace or Delete, removes every node selected in the navigator that produced
 * the key event; when that navigator reports no selection, nothing is removed.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.model.ModelNode;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DeleteKeyListener extends KeyAdapter
{
	public final void keyReleased(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		if ((keyCode == KeyEvent.VK_BACK_SPACE) || (keyCode == KeyEvent.VK_DELETE))
		{
			ModelNode[] nodes = (ModelNode[])NavigatorBase.fromObject(event.getSource()).getSelectedObjects();
			if (nodes != null)
				for (ModelNode node : nodes)
					node.remove();
		}
	}
}
