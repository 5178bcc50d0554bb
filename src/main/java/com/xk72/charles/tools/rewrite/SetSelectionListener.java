/*
 * When a table selection settles on a row, shows a new RewriteSetPanel for that set on the
 * settings panel's right side. An empty selection (-1) leaves the current panel showing.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.helper.TableHelper;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SetSelectionListener implements ListSelectionListener {
	private TableHelper tableHolder;
	private RewriteTool$MySettingsPanel panel;

	 SetSelectionListener(RewriteTool$MySettingsPanel panel, TableHelper tableHolder) {
		this.panel = panel;
		this.tableHolder = tableHolder;
	}

	public final void valueChanged(ListSelectionEvent event) {
		if (!event.getValueIsAdjusting()) {
			final int index = tableHolder.getTable().getSelectedRow();
			if (index != -1) {
				RewriteSet s = panel.setsTableModel.getSetAt(index);
				panel.showRightPanel(new RewriteSetPanel(s));
			}
		}
	}
}
