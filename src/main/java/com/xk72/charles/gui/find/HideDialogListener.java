/*
 * Action listener that hides the find dialog on every action event it receives, whatever the
 * event's source or command.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideDialogListener implements ActionListener
{

private AdvancedFindDialog dialog;

HideDialogListener(AdvancedFindDialog dialog)
{
	this.dialog = dialog;
}

@Override
public final void actionPerformed(ActionEvent actionevent)
{
	this.dialog.setVisible(false);
}
}
