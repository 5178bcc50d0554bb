/*
 * Handles switch navigator actions by updating the frame's navigator for the Sequence or Structure
 * command and then selecting the nodes the action carries; events from any other source are
 * ignored.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.AbstractSwitchNavigatorAction;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SwitchNavigatorActionListener implements ActionListener
{
	private AbstractSessionFrame frame;

	SwitchNavigatorActionListener(AbstractSessionFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		if (event.getSource() instanceof AbstractSwitchNavigatorAction)
		{
			// Nodes are read before the navigator changes, and selection runs for any command that
			// comes from such an action.
			ModelNode[] nodes = ((AbstractSwitchNavigatorAction)event.getSource()).getNodes();
			if ("Sequence".equals(event.getActionCommand()))
				this.frame.updateNavigator();
			else if ("Structure".equals(event.getActionCommand()))
				this.frame.updateNavigator();
			this.frame.select(nodes);
		}
	}
}
