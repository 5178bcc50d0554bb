/*
 * Document listener that makes the frame recompute its node filter on every insert, removal or
 * attribute change in the watched text, so the filter follows each keystroke.
 */
package com.xk72.charles.gui.session;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FilterTextListener implements DocumentListener
{
	private AbstractSessionFrame frame;

	FilterTextListener(AbstractSessionFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public final void changedUpdate(DocumentEvent event)
	{
		this.frame.updateFilter();
	}

	@Override
	public final void insertUpdate(DocumentEvent event)
	{
		this.frame.updateFilter();
	}

	@Override
	public final void removeUpdate(DocumentEvent event)
	{
		this.frame.updateFilter();
	}
}
