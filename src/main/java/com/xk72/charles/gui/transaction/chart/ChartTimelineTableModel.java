/*
 * Chart model that orders the viewed transactions with AmfRpcComparator and draws one timeline bar
 * per row against a shared time range. update() finds the earliest start and the latest end. If
 * any transaction has no end time, maxEnd becomes the current time and the model is marked active.
 * The footer shows the span maxEnd − minStart as a short duration and adds an ellipsis while the
 * model is active.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.table.ColumnSizedTableModel;
import com.xk72.charles.model.AmfRpcComparator;
import com.xk72.charles.model.Transaction;

import java.util.Collections;
import java.util.Date;

public class ChartTimelineTableModel extends AbstractChartTableModel implements ColumnSizedTableModel {
	
	private static final String[] columnNames = new String[] { "#", "Resource", "Timeline" };
	private static final Class<?>[] columnClasses = new Class[] { Integer.class, Transaction.class, TimelineRow.class };
	
	/**
	 * Scratch buffer for the footer text, cleared before each use.
	 */
	private final StringBuilder buf = new StringBuilder();
	
	Date minStart;
	Date maxEnd;
	private boolean active;
	
	public ChartTimelineTableModel() {
		super(columnNames, columnClasses, 1);
	}

	@Override
	protected CellInfo info(Transaction t) {
		TimelineRow pair = new TimelineRow(this);
		pair.updateFromTransaction(t);
		return pair;
	}
	
	@Override
	protected void update() {
		Collections.sort(transactions, new AmfRpcComparator());
		
		int size = transactions.size();
		minStart = null;
		maxEnd = null;
		boolean anyActive = false;
		for (int i = 0; i < size; i++) {
			Transaction t = transactions.get(i);
			// The first transaction seeds minStart; a later one replaces it only if its start is
			// strictly earlier.
			if (minStart == null || t.getStartTime().before(minStart))
				minStart = t.getStartTime();
			// An open transaction adds no end time; it only marks the range as still running.
			if (t.getEndTime() == null)
				anyActive = true;
			else if (maxEnd == null || t.getEndTime().after(maxEnd))
				maxEnd = t.getEndTime();
		}
		
		// With an open transaction the range ends at the time of this update. For example,
		// minStart at 1000 ms and now at 6000 ms give a 5000 ms span that grows with each update.
		if (anyActive) {
			maxEnd = new Date();
			active = true;
		} else {
			active = false;
		}

		// Falls back to maxEnd when no start was found, so an empty list leaves both values null
		// and the footer cell empty.
		if (minStart == null) {
			minStart = maxEnd;
		}
	}

	protected Object getFooterValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case 1:
				return "Total Duration";
			case 2:
				if (minStart != null && maxEnd != null) {
					buf.setLength(0);
					formatter.appendShortDuration(buf, maxEnd.getTime() - minStart.getTime());
					if (active)
						buf.append("\u2026");
					return buf.toString();
				}
				return null;
		}
		return null;
	}

	public Date getMaxEnd() {
		return maxEnd;
	}

	public Date getMinStart() {
		return minStart;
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
