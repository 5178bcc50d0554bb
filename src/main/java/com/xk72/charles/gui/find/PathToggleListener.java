/*
 * Enables the dialog's path field while the watched item is selected and disables it when the item
 * is deselected.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class PathToggleListener implements ItemListener
{
private AdvancedFindDialog dialog;

PathToggleListener(AdvancedFindDialog dialog)
{
	this.dialog = dialog;
}

@Override
public final void itemStateChanged(ItemEvent itemevent)
{
	this.dialog.path.setEnabled(itemevent.getStateChange() == ItemEvent.SELECTED);
}
}
