/*
 * Builds the editor's right-click menu each time it is prepared. The add-part entries are always
 * present, while the delete and move entries appear only when some table rows are selected.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseEvent;

public class MultipartBodyEditorPopupMenu extends TransactionViewerPopupMenu {
	final JTreeTable table;

	public MultipartBodyEditorPopupMenu(Transaction transaction, JTreeTable table) {
		super(transaction);
		this.table = table;
	}

	@Override
	protected void prepare(MouseEvent e) {
		final MultipartTreeModel model = (MultipartTreeModel) table.getTree().getModel();
		// The selection is captured now and handed to each action, so the actions work on the rows
		// selected when the menu opened, and the three row actions share this one array.
		final int[] selectedRows = table.getSelectedRows();

		add(new MultipartBodyEditorPopupMenu$1(this, "Add Text Part", model));

		add(new MultipartBodyEditorPopupMenu$2(this, "Add File Part", model));

		if (selectedRows != null && selectedRows.length > 0) {
			add(new MultipartBodyEditorPopupMenu$3(this, "Delete Part", selectedRows, model));

			add(new MultipartBodyEditorPopupMenu$4(this, "Move Up", selectedRows, model));

			add(new MultipartBodyEditorPopupMenu$5(this, "Move Down", selectedRows, model));
		}
	}
}
