/*
 * A summary table that sorts rows with a footer-aware sorter and sizes its columns to their
 * content. It shows a tooltip only over cells whose model value is a Transaction, using that
 * value's text.
 */
package com.xk72.charles.gui.transaction.summary;

import com.xk72.charles.gui.lib.table.FooterAwareRowSorter;
import com.xk72.charles.gui.lib.table.MemoryJTable;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.model.Transaction;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

public class SummaryJTable extends MemoryJTable {

	public SummaryJTable(TableModel dataModel, String columnPreferencesKey) {
		super(dataModel, columnPreferencesKey);
		// The 3 given to the sorter equals the footer row count that
		// SummaryTableModel.getFooterRows returns.
		setRowSorter(new FooterAwareRowSorter<TableModel>(dataModel, 3));
	}

	@Override
	protected void layoutColumns() {
		TableUtils.sizeColumnsToContent(this);
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		Point p = event.getPoint();
		int row = rowAtPoint(p);
		if (row < 0) {
			return null;
		}
		int col = columnAtPoint(p);
		// The model column is looked up because the user may have reordered the view's columns.
		col = convertColumnIndexToModel(col);

		Object value = getModel().getValueAt(row, col);
		if (value instanceof Transaction) {
			return value.toString();
		}
		return null;
	}

}
