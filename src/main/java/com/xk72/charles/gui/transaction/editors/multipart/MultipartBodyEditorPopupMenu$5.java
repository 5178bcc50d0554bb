/*
 * Popup-menu action that moves the selected parts down through the tree model's replacePart,
 * handling rows from the bottom up.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.lib.multipart.MultipartNameValue;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;

class MultipartBodyEditorPopupMenu$5 extends AbstractAction {

    MultipartBodyEditorPopupMenu$5(MultipartBodyEditorPopupMenu menu, String name, int[] selectedRows, MultipartTreeModel treeModel) {
        super(name);
		this.popupMenu = menu;
		this.selectedRows = selectedRows;
		this.model = treeModel;
    }

    @Override
	public void actionPerformed(ActionEvent e) {
        // rowCount is the row the first selected row would occupy if every selected row were
        // packed at the bottom; e.g. with 6 rows and {3,5} selected it is 4, so row 5 stays (5 < 1
        // + 4 fails) and row 3 moves (3 < 0 + 4).
        int rowCount = popupMenu.table.getRowCount() - selectedRows.length;
        Arrays.sort(selectedRows);
        // Going from the bottom up means a selected row moves only after the selected rows below
        // it, so adjacent selections keep their order.
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            int selectedRow = selectedRows[i];
            // rows already packed at the bottom stay where they are
            if (selectedRow < i + rowCount) {
                Object selectedObject = popupMenu.table.getValueAt(selectedRow, 0);
                model.replacePart(selectedRow, (MultipartNameValue) selectedObject);
            }
        }
    }

	final MultipartTreeModel model;

	final MultipartBodyEditorPopupMenu popupMenu;

	final int[] selectedRows;

}
