/*
 * Shows or hides one table column as an item toggles: selecting adds the column back to the column
 * model and moves it beside its model-order neighbour, deselecting removes it.
 */
package com.xk72.charles.gui.lib.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class ColumnVisibilityListener implements ItemListener {

	private TableColumnModel model;
	private TableColumn column;

	ColumnVisibilityListener(final TableColumnModel model, final TableColumn column) {
		this.model = model;
		this.column = column;
	}

	public final void itemStateChanged(final ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED) {
			model.addColumn(column);

			final int modelIndex = column.getModelIndex();

			/*
			 * The following code attempts to reinsert a column in the appropriate
			 * view position, once it has been removed/"detached" due to being hidden.
			 */

			int position = 0;
			int modelHigh = -1;
			// Scans each view column except the just-appended one for the highest model index
			// still below this column's, placing it right after that one, or first if none. E.g.
			// view model indices 0,2,4 and re-adding 3 gives position 2.
			for(int j = 0; j < model.getColumnCount() - 1; j++) {
				final int mIndex = model.getColumn(j).getModelIndex();
				if(mIndex < modelIndex && mIndex > modelHigh) {
					modelHigh = mIndex;
					position = j + 1;
				}
			}

			final int theOtherPosition = position;
			final int lastPosition = model.getColumnCount() - 1;
			if(theOtherPosition != lastPosition) {
				model.moveColumn(lastPosition, theOtherPosition);
			}
		}
		else {
			model.removeColumn(column);
		}
	}
}
