/*
 * Action listener that calls the dialog's nextHit on each action event it receives, whatever the
 * event's source.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetListener implements ActionListener
{
private AdvancedFindDialog dialog;

ResetListener(AdvancedFindDialog dialog)
{
	this.dialog = dialog;
}

@Override
public final void actionPerformed(ActionEvent event)
{
	this.dialog.nextHit();
}
}
