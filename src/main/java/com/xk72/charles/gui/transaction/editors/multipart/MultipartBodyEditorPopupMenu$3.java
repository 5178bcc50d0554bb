/*
 * Popup-menu action that deletes the parts in the rows that were selected when the menu opened.
 * Each part is removed by object through the tree model, which fires the removal event.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.lib.multipart.MultipartNameValue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MultipartBodyEditorPopupMenu$3 extends AbstractAction {

    MultipartBodyEditorPopupMenu$3(MultipartBodyEditorPopupMenu menu, String name, int[] selectedRows, MultipartTreeModel treeModel) {
        super(name);
		this.popupMenu = menu;
		this.selectedRows = selectedRows;
		this.model = treeModel;
    }

    @Override
	public void actionPerformed(ActionEvent e) {
        int[] rows = this.selectedRows;
        for (int selectedRow : rows) {
            // Column 0 yields the row's tree node, which is cast to the part to remove.
            Object selectedObject = popupMenu.table.getValueAt(selectedRow, 0);
            model.removePart((MultipartNameValue) selectedObject);
        }
    }

	final MultipartTreeModel model;

	final MultipartBodyEditorPopupMenu popupMenu;

	final int[] selectedRows;

}
