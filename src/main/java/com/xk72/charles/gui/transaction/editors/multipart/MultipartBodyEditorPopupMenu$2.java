/*
 * Popup-menu action that asks the shared tree model to add a part from a file; the model shows the
 * file chooser, checks the file and reports any errors itself.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MultipartBodyEditorPopupMenu$2 extends AbstractAction {

    MultipartBodyEditorPopupMenu$2(MultipartBodyEditorPopupMenu menu, String name, MultipartTreeModel treeModel) {
        super(name);
		this.popupMenu = menu;
		this.model = treeModel;
    }

    @Override
	public void actionPerformed(ActionEvent e) {
        model.addFilePart();
    }

	final MultipartTreeModel model;

	final MultipartBodyEditorPopupMenu popupMenu;

}
