/*
 * Selects a node in the frame when it is added or changed while carrying a Select property, then
 * removes that property so the request is acted on once.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelNode;

final class SelectOnPropertyListener implements ModelListener
{
	private AbstractSessionFrame frame;

	SelectOnPropertyListener(AbstractSessionFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public final void modelDescendantAdded(ModelEvent event)
	{
		ModelNode node = event.getSubject();
		if (node.getProperty("Select") != null)
		{
			this.frame.select(node);
			node.removeProperty("Select");
		}
	}

	@Override
	public final void modelDescendantChanged(ModelEvent event)
	{
		// For changes the node is the event source, whereas for additions above it is the event
		// subject.
		ModelNode node = (ModelNode)event.getSource();
		if (node.getProperty("Select") != null)
		{
			this.frame.select(node);
			node.removeProperty("Select");
		}
	}

	@Override
	public final void modelDescendantRemoved(ModelEvent event)
	{
	}
}
