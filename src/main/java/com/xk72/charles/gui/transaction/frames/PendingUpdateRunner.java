/*
 * Applies the node last left in NodePanel's static pending slot, clearing the slot first so each
 * pending node is applied once.
 */
package com.xk72.charles.gui.transaction.frames;

final class PendingUpdateRunner implements Runnable {
	@Override
	public final void run() {
		NodePanel.lastRun = System.currentTimeMillis();
		Object pendingNode = NodePanel.pending;
		NodePanel nodePanel = NodePanel.pendingOwner;
		NodePanel.pending = null;
		NodePanel.pendingOwner = null;
		if (pendingNode != null) {
			nodePanel.applyNode(pendingNode);
		}
	}
}
