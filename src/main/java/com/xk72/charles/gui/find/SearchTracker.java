/*
 * Tracks one search at a time for the find dialog, under its own lock, because search tasks call
 * it from pool threads. start resets the counters. Each beginPhase counts a queued transaction
 * task, and each addHits counts one finished task and forwards its hits to the Swing thread. The
 * search goes idle when endPhases has run and completed equals pending, when the hit limit is
 * reached, or on finish; each of these transitions posts a status update.
 */
package com.xk72.charles.gui.find;

import java.util.List;

import javax.swing.SwingUtilities;

final class SearchTracker implements SearchCallback
{
final AdvancedFindDialog dialog;

private boolean idle;

private boolean phasesDone;

private int pendingPhases;

private int completedPhases;

private int hitCount;

private FindOptions options;

SearchTracker(AdvancedFindDialog dialog)
{
	this.dialog = dialog;
	this.idle = true;
	this.pendingPhases = 0;
	this.completedPhases = 0;
	this.hitCount = 0;
}

@Override
public synchronized final void start(FindOptions options)
{
	if (!idle)
		throw new IllegalStateException("Already searching.");
	this.options = options;
	this.idle = false;
	this.pendingPhases = this.completedPhases = this.hitCount = 0;
	this.phasesDone = false;
}

@Override
public synchronized final void finish()
{
	this.idle = true;
	this.phasesDone = true;
	this.fireUpdate();
}

@Override
public synchronized final boolean isIdle()
{
	return idle;
}

@Override
public synchronized final void endPhases()
{
	if (phasesDone)
		throw new IllegalStateException("Search phases already complete");
	phasesDone = true;
	// All queued tasks may have reported before the tree walk ends; in that case nothing else
	// would mark the search idle, so it happens here.
	if (completedPhases == pendingPhases)
	{
		idle = true;
		fireUpdate();
	}
}

@Override
public synchronized final void beginPhase()
{
	if (phasesDone)
		throw new IllegalStateException("Search phases already complete");
	pendingPhases++;
}

@Override
public synchronized final void addHits(List<ModelNodeHit> hits)
{
	// Results that arrive after the search went idle, from tasks still running after a stop, are
	// dropped and not counted.
	if (idle)
		return;

	// The limit is checked before adding, so one batch can overshoot it. At 99,990 hits, a batch
	// of 50 is still shown, making 100,040, and the next batch stops the search.
	if (hitCount < 100000)
	{
		hitCount += hits.size();
		SwingUtilities.invokeLater(new AddHitsTask(this, hits));
		completedPhases++;
		if (phasesDone && (completedPhases == pendingPhases))
			idle = true;
	}
	else
	{
		// hit limit reached: stop the search
		this.idle = true;
	}

	if (this.idle)
		fireUpdate();
}

private void fireUpdate()
{
	// The hit count is passed by value, so the posted status shows the count at the moment of this
	// update.
	SwingUtilities.invokeLater(new StatusUpdateTask(this, this.options, this.hitCount));
}
}
