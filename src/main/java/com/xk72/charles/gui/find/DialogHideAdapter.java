/*
 * Hides the find dialog whenever the component this adapter is registered on is hidden, by calling
 * setVisible(false).
 */
package com.xk72.charles.gui.find;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class DialogHideAdapter extends ComponentAdapter
{
private AdvancedFindDialog dialog;

DialogHideAdapter(AdvancedFindDialog dialog)
{
	this.dialog = dialog;
}

@Override
public final void componentHidden(ComponentEvent e)
{
	this.dialog.setVisible(false);
}
}
