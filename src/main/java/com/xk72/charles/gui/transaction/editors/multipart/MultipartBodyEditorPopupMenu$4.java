/*
 * Popup-menu action that moves the selected parts up through the tree model's insertPart, handling
 * rows from the top down.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.lib.multipart.MultipartNameValue;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;

class MultipartBodyEditorPopupMenu$4 extends AbstractAction {

    MultipartBodyEditorPopupMenu$4(MultipartBodyEditorPopupMenu menu, String name, int[] selectedRows, MultipartTreeModel treeModel) {
        super(name);
		this.popupMenu = menu;
		this.selectedRows = selectedRows;
		this.model = treeModel;
    }

    @Override
	public void actionPerformed(ActionEvent e) {
        // Sorts in place the selection array that the other actions of the same menu also hold.
        Arrays.sort(selectedRows);
        // Ascending order handles the upper rows first, so adjacent selections keep their order;
        // e.g. with rows {0,1,4}, rows 0 and 1 match their positions and are skipped, and only row
        // 4 (4 > 2) moves.
        for (int i = 0; i < selectedRows.length; i++) {
            int selectedRow = selectedRows[i];
            // rows already packed at the top stay where they are
            if (selectedRow > i) {
                Object selectedObject = popupMenu.table.getValueAt(selectedRow, 0);
                model.insertPart(selectedRow, (MultipartNameValue) selectedObject);
            }
        }
    }

	final MultipartTreeModel model;

	final MultipartBodyEditorPopupMenu popupMenu;

	final int[] selectedRows;

}
