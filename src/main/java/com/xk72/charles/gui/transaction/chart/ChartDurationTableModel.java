/*
 * Chart model that lists the viewed transactions in the reverse of DurationComparator's order,
 * with one duration bar cell per row and no footer rows. update() records the largest duration in
 * maxDuration, which is package-visible next to the DurationRow cells built from this model.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.gui.lib.table.ColumnSizedTableModel;
import com.xk72.charles.model.Transaction;

import java.util.Collections;

public class ChartDurationTableModel extends AbstractChartTableModel implements ColumnSizedTableModel {
	
	private static final String[] columnNames = new String[] { "#", "Resource", "Duration" };
	private static final Class<?>[] columnClasses = new Class[] { Integer.class, Transaction.class, DurationRow.class };
		
	long maxDuration;
	
	/**
	 * Passes a Long of 0 as the second argument to AMFRPC.getDuration.
	 */
	static long durationOf(Transaction t) {
		return AMFRPC.getDuration(t, Long.valueOf(0L));
	}
	
	public ChartDurationTableModel() {
		super(columnNames, columnClasses, 0);
	}

	@Override
	protected CellInfo info(Transaction t) {
		// A new cell is built on every getValueAt call for column 2; cells are not cached.
		DurationRow pair = new DurationRow(this);
		pair.updateFromTransaction(t);
		return pair;
	}
	
	@Override
	protected void update() {
		// The sorted list is reversed, so rows appear in the opposite of the comparator's order.
		Collections.sort(transactions, new DurationComparator());
		Collections.reverse(transactions);
		
		int size = transactions.size();
		// Reset before the scan, so an empty list leaves maxDuration at 0.
		maxDuration = 0L;
		for (int i = 0; i < size; i++) {
			Transaction t = transactions.get(i);
			long duration = durationOf(t);
			if (duration > maxDuration) {
				maxDuration = duration;
			}
		}
	}

	protected Object getFooterValueAt(int rowIndex, int columnIndex) {
		return null;
	}

	public Object referenceValue(int column) {
		return null;
	}

	public Integer preferredWidth(int column) {
		return null;
	}

	/**
	 * Resource and chart columns split spare width 20:80; the # column gets none.
	 */
	public float growWeight(int column) {
		if (column == 1)
			return 0.2f;
		else if (column == 2)
			return 0.8f;
		return 0;
	}
}
