/*
 * Chart model that lists the viewed transactions in the reverse of ResponseSizeComparator's order,
 * with a size bar per row and one footer row. update() computes maxSize, the largest total
 * response size, and totalSize, their sum, which the footer formats with the inherited formatter.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.table.ColumnSizedTableModel;
import com.xk72.charles.model.Transaction;

import java.util.Collections;

public class ChartSizeTableModel extends AbstractChartTableModel implements ColumnSizedTableModel {

	private static final String[] columnNames = new String[] { "#", "Resource", "Size" };
	private static final Class<?>[] columnClasses = new Class[] { Integer.class, Transaction.class, SizeRow.class };
	
	private long totalSize;
	
	long maxSize;
	
	public ChartSizeTableModel() {
		super(columnNames, columnClasses, 1);
	}

	@Override
	protected CellInfo info(Transaction t) {
		SizeRow pair = new SizeRow(this);
		pair.updateFromTransaction(t);
		return pair;
	}
	
	@Override
	protected void update() {
		Collections.sort(transactions, new ResponseSizeComparator());
		Collections.reverse(transactions);
		
		int size = transactions.size();
		// Both values restart from 0 on each update. For example, sizes 300, 200 and 100 give
		// maxSize 300 and totalSize 600.
		totalSize = 0L;
		maxSize = 0L;
		for (int i = 0; i < size; i++) {
			Transaction t = transactions.get(i);
			long s = t.getTotalResponseSize();
			if (s > maxSize) {
				maxSize = s;
			}
			totalSize += s;
		}
	}

	/**
	 * In the footer, column 1 holds the label and column 2 the formatted total. A zero total and
	 * column 0 both give an empty (null) cell.
	 */
	protected Object getFooterValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case 1:
				return "Total Size";
			case 2:
				if (totalSize != 0)
					return formatter.formatBytes(totalSize);
		}
		return null;
	}

	public Object referenceValue(int column) {
		return null;
	}

	public Integer preferredWidth(int column) {
		return null;
	}

	public float growWeight(int column) {
		if (column == 1)
			return 0.2f;
		else if (column == 2)
			return 0.8f;
		return 0;
	}
	
}
