/*
 * Chart model that groups the viewed transactions by response content type instead of listing them
 * one per row. update() sums the total response size and the count for each type into TypeEntry
 * objects. It then orders the entries in the reverse of TypeSizeComparator's order and records the
 * largest group size and the grand total. getRowCount and getValueAt are overridden to serve the
 * groups plus one footer row in place of the inherited per-transaction rows.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.table.ColumnSizedTableModel;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartTypeTableModel extends AbstractChartTableModel implements ColumnSizedTableModel {

	private static final String[] columnNames = new String[] { "Type", "Size" };
	private static final Class<?>[] columnClasses = new Class[] { String.class, TypeRow.class };
	
	/**
	 * Starts as an empty list so getRowCount works before the first view(); each update() assigns
	 * a fresh list.
	 */
	private List<TypeEntry> types = Collections.emptyList();
	
	long totalSize;
	long maxSize;
	
	public ChartTypeTableModel() {
		super(columnNames, columnClasses, 1);
	}

	@Override
	protected CellInfo info(Transaction t) {
		// Returns an empty cell with no transaction data; getValueAt builds filled TypeRows
		// itself.
		TypeRow pair = new TypeRow(this);
		return pair;
	}
	
	@Override
	protected void update() {
		Map<String, TypeEntry> map = new HashMap<String, TypeEntry>();
		
		for (Transaction t : transactions) {
			Fields h = t.getResponseHeader();
			// Transactions without a response header are left out of every group and of totalSize.
			if (h != null) {
				String contentType = BodyUtils.contentType(h);
				// Responses with the same content type share one entry. For example, 1000, 2000
				// and 4000 bytes of one type give totalSize 7000 and count 3.
				TypeEntry entry = map.get(contentType);
				if (entry == null) {
					entry = new TypeEntry(contentType);
					map.put(contentType, entry);
				}
				
				long s = t.getTotalResponseSize();
				entry.totalSize += s;
				entry.count++;
			}
		}
		
		types = new ArrayList<TypeEntry>(map.values());
		Collections.sort(types, new TypeSizeComparator());
		Collections.reverse(types);
		
		int size = types.size();
		maxSize = 0L;
		totalSize = 0L;
		for (int i = 0; i < size; i++) {
			TypeEntry entry = types.get(i);
			long s = entry.totalSize;
			if (s > maxSize) {
				maxSize = s;
			}
			totalSize += s;
		}
	}
	
	public int getRowCount() {
		// Counts type groups, not transactions, and adds the footer row.
		return types.size() + footerRows;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Column 0 is the content type and column 1 a fresh TypeRow filled from the entry's
		// totals. Rows past the groups go to the footer.
		if (rowIndex < types.size()) {
			TypeEntry entry = types.get(rowIndex);
			switch (columnIndex) {
				case 0:
					return entry.contentType;
				case 1:
					return new TypeRow(this).updateFromTotals(entry);
			}
			return entry;
		}
		
		return getFooterValueAt(rowIndex - types.size(), columnIndex);
	}
	
	/**
	 * The footer labels column 0 and shows the formatted grand total in column 1 only when it is
	 * non-zero.
	 */
	protected Object getFooterValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case 0:
				return "Total Size";
			case 1:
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
		if (column == 0)
			return 0.2f;
		return 0.8f;
	}
}
