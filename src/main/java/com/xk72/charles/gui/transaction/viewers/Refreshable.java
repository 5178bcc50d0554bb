/*
 * Implemented by anything a ChangeNotifier can tell to refresh.
 */
package com.xk72.charles.gui.transaction.viewers;

public interface Refreshable {
	public void refresh();
}
