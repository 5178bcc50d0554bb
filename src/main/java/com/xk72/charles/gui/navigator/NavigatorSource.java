/*
 * Data behind a navigator; NavigatorBase gives it its PendingSelection as the listener.
 */
package com.xk72.charles.gui.navigator;

public interface NavigatorSource<T> {

	void setListener(NavigatorSourceListener<T> listener);
}
