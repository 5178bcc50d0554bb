/*
 * Table model for a transaction summary. view collects transactions from the given model nodes,
 * caches their count and the sums of response sizes and times, and fires a full data change.
 * getValueAt serves one row per transaction, then three footer rows for totals, grand total and
 * overall duration. When a single transaction is viewed, its collected referees from index 1 on
 * are listened to, so a change to any of them reaches modelChanged, which reruns view on the same
 * source. The transactions list doubles as the lock for view, clear and getValueAt.
 */
package com.xk72.charles.gui.transaction.summary;

import com.xk72.charles.gui.lib.SizeValue;
import com.xk72.charles.gui.lib.table.ColumnSizedTableModel;
import com.xk72.charles.gui.lib.table.ReferenceValueTableModel;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener2;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.lib.BodyUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SummaryTableModel extends AbstractTableModel implements ReferenceValueTableModel, ColumnSizedTableModel, ModelListener2 {

	private final List<Transaction> transactions = new ArrayList<Transaction>();
	private ModelNode[] source;
	/**
	 * Number of transaction rows from the last view or clear; row indexes at or past it are footer
	 * rows.
	 */
	private int size;

	private int totalHeaderBytes;
	private int totalBodyBytes;
	/**
	 * Sum of each row's end minus start in milliseconds, while duration is the span from earliest
	 * start to latest end. Two requests at 0–100 and 50–150 give totalTimes 200 but duration 150.
	 */
	private long totalTimes;
	private long duration;

	private static final String[] columnNames = new String[] { "#", "Resource", "Host", "Code", "Mime Type", "Header", "Body", "Time" };

	private static final Class<?>[] columnClasses = { Integer.class, Transaction.class, String.class, Integer.class, String.class, SizeValue.class,
			SizeValue.class, Duration.class };

	public void view(ModelNode[] source) {
		synchronized (transactions) {
			// Detaches this listener from every row of the previous view, using the old size
			// before it is overwritten.
			for (int i = 0; i < size; i++) {
				transactions.get(i).removeModelListener(this);
			}

			this.source = source;

			transactions.clear();

			TransactionCollector tf = new TransactionCollector(transactions);
			tf.collectNodes(source);

			// Referees are collected only when exactly one Transaction is selected, and listeners
			// go on index 1 onward, skipping index 0.
			if (source.length == 1 && source[0] instanceof Transaction) {
				tf.collectReferees((Transaction) source[0]);
				for (int i = 1; i < transactions.size(); i++) {
					transactions.get(i).addModelListener(this);
				}
			}

			size = transactions.size();

			totalHeaderBytes = 0;
			totalBodyBytes = 0;
			totalTimes = 0;

			Date earliestStart = null;
			Date latestEnd = null;

			for (int i = 0; i < size; i++) {
				Transaction tx = transactions.get(i);
				totalHeaderBytes += tx.getResponseHeaderSize();
				totalBodyBytes += tx.getResponseSize();
				// Null start or end times are skipped both for the span bounds and for the per-row
				// sum, so an unfinished transaction adds nothing to totalTimes.
				if (tx.getStartTime() != null && (earliestStart == null || tx.getStartTime().before(earliestStart))) {
					earliestStart = tx.getStartTime();
				}
				if (tx.getEndTime() != null && (latestEnd == null || tx.getEndTime().after(latestEnd))) {
					latestEnd = tx.getEndTime();
				}
				if (tx.getEndTime() != null && tx.getStartTime() != null) {
					totalTimes += tx.getEndTime().getTime() - tx.getStartTime().getTime();
				}
			}

			// With no timed transaction, including an empty view, duration is 0.
			if (earliestStart != null && latestEnd != null) {
				duration = latestEnd.getTime() - earliestStart.getTime();
			} else {
				duration = 0L;
			}
		}

		fireTableDataChanged();
	}

	public void clear() {
		source = null;
		synchronized (transactions) {
			transactions.clear();
		}
		size = 0;
		totalTimes = 0;
		totalHeaderBytes = 0;
		totalBodyBytes = 0;
		duration = 0L;
		fireTableDataChanged();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnClasses[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		synchronized (transactions) {
			// Footer rows follow the transactions: size is Total, size+1 Grand Total, size+2
			// Duration. With 5 transactions these are rows 5, 6 and 7. Columns not listed here
			// return null in those rows.
			if (rowIndex >= size) {
				if (rowIndex == size) {
					switch (columnIndex) {
						case 1:
							return "Total";
						case 5:
							return SizeValue.of(totalHeaderBytes);
						case 6:
							return SizeValue.of(totalBodyBytes);
						case 7:
							return Duration.ofMillis(totalTimes);
					}
				} else if (rowIndex == size + 1) {
					switch (columnIndex) {
						case 1:
							return "Grand Total";
						case 6:
							// Header and body bytes are combined into the Body column; with 300
							// header and 1000 body bytes it shows 1300.
							return SizeValue.of(totalHeaderBytes + totalBodyBytes);
					}
				} else if (rowIndex == size + 2) {
					switch (columnIndex) {
						case 1:
							return "Duration";
						case 7:
							return Duration.ofMillis(duration);
					}
				}
				return null;
			}
			Transaction tx = transactions.get(rowIndex);
			switch (columnIndex) {
				// Column -1 is outside the eight declared columns and returns the transaction, as
				// column 1 does.
				case -1:
					return tx;
				case 0:
					// Row numbers are one-based.
					return rowIndex + 1;
				case 1:
					return tx;
				case 2:
					// A port of -1 shows the host alone; any other port gives host:port, e.g.
					// example.com:8080.
					if (tx.getPort() != -1) {
						return tx.getHost() + ":" + tx.getPort();
					}
					return tx.getHost();
				case 3:
					if (tx.getResponseStatus() != -1) {
						return tx.getResponseStatus();
					}
					return null;
				case 4:
					if (tx.getResponseHeader() != null) {
						return BodyUtils.getMimeType(tx.getResponseHeader());
					}
					return null;
				case 5:
					if (tx.getResponseHeader() != null) {
						return SizeValue.of(tx.getResponseHeaderSize());
					}
					return null;
				case 6:
					// Without a response body the cell is blank rather than showing a zero size.
					if (tx.hasResponseBody()) {
						return SizeValue.of(tx.getResponseSize());
					}
					return null;
				case 7:
					if (tx.getEndTime() != null && tx.getStartTime() != null) {
						return Duration.ofMillis(tx.getEndTime().getTime() - tx.getStartTime().getTime());
					}
					return null;
			}
			return null;
		}
	}

	@Override
	public int getRowCount() {
		return size + getFooterRows();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getFooterRows() {
		return 3;
	}

	@Override
	public void modelChildAdded(ModelEvent me) {
		// Child add and remove events throw; of the listener events, only modelChanged rebuilds
		// the view.
		throw new UnsupportedOperationException();
	}

	@Override
	public void modelChanged(ModelEvent me) {
		// Rebuilding from the stored source recomputes rows, totals and listener registration in
		// one pass.
		view(source);
	}

	@Override
	public void modelChildRemoved(ModelEvent me) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object referenceValue(int column) {
		switch (column) {
			case 0:
				return 100;
			case 1:
				return null;
			case 2:
				return "www.example.com";
			case 3:
				return 200;
			case 4:
				return "application/json";
			case 5:
				return SizeValue.of(1024);
			case 6:
				return SizeValue.of(100 * 1024);
			case 7:
				return Duration.ofMillis(100L);
		}
		return null;
	}

	@Override
	public Integer preferredWidth(int column) {
		return null;
	}

	@Override
	public float growWeight(int column) {
		switch (column) {
			case 1:
				return 1.0F;
			case 4:
				return 0.5F;
			case 2:
				return 0.8F;
			default:
				return 0.0F;
		}
	}

}
