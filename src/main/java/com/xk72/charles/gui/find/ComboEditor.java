/*
 * Combo box editor with a 20-column text field that shows only a SearchDescription's search text,
 * while the combo's selected item can stay the full description object.
 */
package com.xk72.charles.gui.find;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * To allow independent editor and selection texts.
 */
final class ComboEditor extends BasicComboBoxEditor
{

@Override
public final JTextField createEditorComponent()
{
	return new JTextField(20);
}

@Override
public final Object getItem()
{
	return super.getItem();
}

@Override
public final void setItem(Object item)
{
	// Description items put only their search text into the field; any other item is passed
	// through unchanged.
	if (item instanceof SearchDescription)
		super.setItem(((SearchDescription) item).getSearchText());
	else
		super.setItem(item);
}
}
