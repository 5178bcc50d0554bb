/*
 * Names map to actions and menus, and switch listeners can be registered.
 */
package com.xk72.charles.gui.actions;

public interface ActionRegistry {

	public DelegatingAction getAction(String name);

	public SwitchingMenu getMenu(String name);

	public boolean registerSwitchListener(ActionSwitchListener l);
}
