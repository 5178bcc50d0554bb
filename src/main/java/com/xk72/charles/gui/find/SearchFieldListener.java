package com.xk72.charles.gui.find;

import com.xk72.util.ObjectUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Makes sure typed text is committed to the combo box before searching, since editor text and
 * selected item can differ.
 */
final class SearchFieldListener implements ActionListener
{
private AdvancedFindDialog dialog;

SearchFieldListener(AdvancedFindDialog dialog)
{
	this.dialog = dialog;
}

@Override
public final void actionPerformed(ActionEvent event)
{
	final Object typed = this.dialog.input.getEditor().getItem();

	// check if the editor content differs from the combobox's selected item
	final Object selected = this.dialog.input.getSelectedItem();
	final boolean newSelection;
	// A SearchDescription is compared by its search text, the same text the editor displays.
	if (selected instanceof SearchDescription)
		newSelection = !ObjectUtils.equal(typed, ((SearchDescription) selected).getSearchText());
	else
		newSelection = !ObjectUtils.equal(typed, selected);

	if (newSelection) // commit the typed text to the combobox
		this.dialog.input.actionPerformed(new ActionEvent(this.dialog.input.getEditor(), 0, ""));

	// start the search
	this.dialog.search(this.dialog.getOptions());
}
}
