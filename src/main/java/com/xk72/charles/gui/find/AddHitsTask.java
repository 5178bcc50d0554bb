/*
 * Runnable posted to the Swing thread by SearchTracker.addHits that appends one batch of hits to
 * the dialog's hits tree model.
 */
package com.xk72.charles.gui.find;

import java.util.List;

final class AddHitsTask implements Runnable
{
	private SearchTracker tracker;

	private List hits;

	AddHitsTask(SearchTracker owner, List hits)
	{
		this.tracker = owner;
		this.hits = hits;
	}

	@Override
	public final void run()
	{
		this.tracker.dialog.hitsTreeModel.addHits(this.hits);
	}

}
