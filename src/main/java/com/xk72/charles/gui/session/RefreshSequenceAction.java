/*
 * Rebuilds the frame's sequence view whenever the location pattern configuration it listens to
 * reports a change.
 */
package com.xk72.charles.gui.session;

final class RefreshSequenceAction implements LocationPatternListener
{
	private AbstractSessionFrame frame;

	RefreshSequenceAction(AbstractSessionFrame frame)
	{
		this.frame = frame;
	}

	public final void onConfigChanged()
	{
		this.frame.updateSequence();
	}
}
