package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.utils.TableUtils;

/**
 * Tree table for SOAP content; it keeps a link to the viewer that created it.
 */
class SOAPBodyViewerClosure extends JTreeTable {

	SOAPBodyViewerClosure(SOAPViewer soapViewer, TreeTableModel model) {
		super(model);
		outer = soapViewer;
	}

	final SOAPViewer outer;

	@Override
	public void doLayout() {
		TableUtils.sizeColumnsToContent(this);
		super.doLayout();
	}

}
