package com.xk72.charles.gui.navigator;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Holds an object that could not be selected yet and retries the selection when the source notifies.
 */
public final class PendingSelection<T> implements NavigatorSourceListener<T> {

	private final NavigatorBase<T> navigator;
	private volatile @Nullable T pending = null;

	public PendingSelection(NavigatorBase<T> navigator) {
		this.navigator = navigator;
	}

	/**
	 * Only the most recent object is kept; a later call replaces an earlier unresolved one.
	 */
	public final void setPending(T object) {
		pending = object;
	}

	@Override
	public final void applyPending() {
		// Read once into a local so a concurrent setPending between the check and the call is not
		// lost mid-use.
		final @Nullable T pendingObject = pending;
		if (pendingObject != null && navigator.selectObject(pendingObject)) {
			pending = null;
		}
	}
}
