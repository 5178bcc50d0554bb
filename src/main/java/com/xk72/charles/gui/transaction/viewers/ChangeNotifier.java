/*
 * Registers Refreshable listeners and tells them all to refresh on a change.
 */
package com.xk72.charles.gui.transaction.viewers;

public interface ChangeNotifier {
	public void addRefreshListener(final Refreshable refreshable);
	public void notifyListeners();
}
