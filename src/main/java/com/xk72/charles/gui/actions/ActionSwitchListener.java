/*
 * Callback that receives an action registry when the actions switch.
 */
package com.xk72.charles.gui.actions;

public interface ActionSwitchListener
	{
	public void switchActions( ActionRegistry actions );
	}
