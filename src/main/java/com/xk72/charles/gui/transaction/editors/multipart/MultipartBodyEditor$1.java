/*
 * Tree table for the multipart editor: each layout pass first resizes the columns to fit their
 * content and then lays out as usual, and the creating editor is kept in a field.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.utils.TableUtils;

class MultipartBodyEditor$1 extends JTreeTable {

    MultipartBodyEditor$1(MultipartBodyEditor multipartBodyEditor, TreeTableModel model) {
        super(model);
		this.editor = multipartBodyEditor;
    }

    /**
     * Sizes the columns to their content before laying out the table.
     */
    @Override
	public void doLayout() {
        TableUtils.sizeColumnsToContent(this);
        super.doLayout();
    }

	final MultipartBodyEditor editor;

}
