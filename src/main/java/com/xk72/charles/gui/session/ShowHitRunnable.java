/*
 * Runnable that shows a find hit in the session frame's transaction view panel, but only if that
 * panel is still the current view when it runs.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.find.ModelNodeHit;

final class ShowHitRunnable implements Runnable {
		
	private ModelNodeHit hit;
	private SessionFrame sessionFrame;
	
	ShowHitRunnable(final SessionFrame sessionFrame, final ModelNodeHit hit) {
		this.sessionFrame = sessionFrame;
		this.hit = hit;
	}

	@Override
	public final void run() {
		if (sessionFrame.getCurrentViewPanel() == sessionFrame.transactionViewPanel) {
			sessionFrame.transactionViewPanel.showHit(hit);
		}
	}
	
}
