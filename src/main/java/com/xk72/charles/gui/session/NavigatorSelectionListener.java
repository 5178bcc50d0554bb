/*
 * Reacts to selection changes in the frame's active navigator by showing the selection in the
 * viewer: one node in its own view, several nodes in a summary, and no selection clears the
 * viewer. The frame's selectedNodes holds the last shown selection; a single viewed node gets a
 * marker property the recording limit reads as do-not-expire, and the previous selection's markers
 * are removed. If the viewer refuses the change, the navigator goes back to the last shown
 * selection.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.transaction.ViewChangeFailedException;
import com.xk72.charles.model.ModelNode;

import java.util.Arrays;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class NavigatorSelectionListener implements ChangeListener
{
	private AbstractSessionFrame frame;

	NavigatorSelectionListener(AbstractSessionFrame frame)
	{
		this.frame = frame;
	}

	public final void stateChanged(ChangeEvent event)
	{
		NavigatorBase navigator = NavigatorBase.fromObject(event.getSource());
		// Events from any navigator other than the active one are ignored.
		if (navigator == this.frame.activeNavigator())
		{
			@NonNull ModelNode @Nullable [] nodes = (ModelNode[])navigator.getSelectedObjects();
			if (nodes != null)
			{
				// An unchanged selection is not shown again, but selection actions are still
				// switched below.
				if ((this.frame.selectedNodes == null) || (!Arrays.equals(nodes, this.frame.selectedNodes)))
				{
					try
					{
						if (nodes.length == 1)
						{
							ModelNode node = nodes[0];
							this.frame.viewModelNode(node);
							node.putProperty("RecordingLimitListener.DontExpire", Boolean.TRUE);
						}
						else
						{
							this.frame.viewModelNodes(nodes);
						}
						if (this.frame.selectedNodes != null)
							for (ModelNode node : this.frame.selectedNodes)
								node.removeProperty("RecordingLimitListener.DontExpire");
						this.frame.selectedNodes = nodes;
					}
					catch (ViewChangeFailedException e)
					{
						// selectedNodes is assigned only after the view calls succeed, so here it
						// still holds the previous selection and the navigator is put back to it.
						navigator.selectObjects(this.frame.selectedNodes);
					}
				}
			}
			else
			{
				this.frame.clearViewer();
			}
			this.frame.switchSelectionActions();
		}
	}
}
