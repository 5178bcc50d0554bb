/*
 * Single-method callback interface for objects that can be told to refresh.
 */
package com.xk72.charles.gui.session;

public interface RefreshListener {
	
	void refresh();

}
