/*
 * Popup-menu action that asks the shared tree model to add a default text part; the model fires
 * the insert event itself, so the table shows the new row.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MultipartBodyEditorPopupMenu$1 extends AbstractAction {

    MultipartBodyEditorPopupMenu$1(MultipartBodyEditorPopupMenu menu, String name, MultipartTreeModel treeModel) {
        super(name);
		this.popupMenu = menu;
		this.model = treeModel;
    }

    @Override
	public void actionPerformed(ActionEvent e) {
        model.addTextPart();
    }

	final MultipartTreeModel model;

	final MultipartBodyEditorPopupMenu popupMenu;

}
