/*
 * Runnable for the Swing thread that expands the hits tree between the anchor and focus nodes. It
 * then sets the status label to the model's hit count, formatted by the current unit-aware
 * formatter.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.lib.UnitAwareFormatter;
import com.xk72.charles.model.ModelNode;

final class ShowHitsTask implements Runnable
{

	private ModelNode anchorNode;

	private ModelNode focusNode;

	private AdvancedFindDialog dialog;

	ShowHitsTask(AdvancedFindDialog owner, ModelNode anchorNode, ModelNode focusNode)
	{
		this.dialog = owner;
		this.anchorNode = anchorNode;
		this.focusNode = focusNode;
	}

	@Override
	public final void run()
	{
		this.dialog.hitsTreeModel.expandRange(this.anchorNode, this.focusNode);
		final long hitCount = this.dialog.hitsTreeModel.getHitCount();
		this.dialog.statusLabel.setText("Displaying " + UnitAwareFormatter.current().formatNumber(hitCount) + " results");
	}

}
