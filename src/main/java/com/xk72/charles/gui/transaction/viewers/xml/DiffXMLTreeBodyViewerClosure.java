/*
 * Diff tree table that sizes each column to fit its content before every layout pass and holds the
 * DiffXmlTreeViewer passed in at construction.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.utils.TableUtils;

class DiffXMLTreeBodyViewerClosure extends DiffJTreeTable {

	DiffXMLTreeBodyViewerClosure(DiffXmlTreeViewer diffXmlTreeViewer, TreeTableModel model) {
		super(model);
		outer = diffXmlTreeViewer;
	}

	final DiffXmlTreeViewer outer;

	@Override
	public void doLayout() {
		TableUtils.sizeColumnsToContent(this);
		super.doLayout();
	}

}
