/*
 * Action listener that calls the dialog's previousHit on each action event, whatever the event's
 * source.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviousHitListener implements ActionListener
{
private AdvancedFindDialog dialog;

PreviousHitListener(AdvancedFindDialog dialog)
{
	this.dialog = dialog;
}

@Override
public final void actionPerformed(ActionEvent actionevent)
{
	this.dialog.previousHit();
}
}
