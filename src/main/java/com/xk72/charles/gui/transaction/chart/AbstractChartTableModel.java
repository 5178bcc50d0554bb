/*
 * Base Swing table model for the chart views. view() gathers transactions from the selected model
 * nodes into a shared list, lets the subclass sort and summarise them in update(), then fires a
 * data-changed event. Rows are the collected transactions followed by footerRows summary rows
 * whose values come from getFooterValueAt. When a single transaction is viewed, the model listens
 * to the collected transactions, and a change to any of them makes modelChanged rebuild the whole
 * view.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.lib.UnitAwareFormatter;
import com.xk72.charles.lib.ValueFormatter;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener2;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractChartTableModel extends AbstractTableModel implements ModelListener2 {

	/**
	 * Rows in display order. The list is also the monitor that view() and getValueAt() lock, and
	 * subclasses reorder it inside update().
	 */
	protected final List<Transaction> transactions = new ArrayList<Transaction>();
	
	protected @NonNull ModelNode[] source;
	
	private final String[] columnNames;
	private final Class<?>[] columnClasses;
	
	/**
	 * Summary rows added after the transaction rows; getRowCount adds this count to the number of
	 * transactions.
	 */
	protected int footerRows;
	
	protected ValueFormatter formatter = new UnitAwareFormatter();
	
	public AbstractChartTableModel(String[] columnNames, Class<?>[] columnClasses, int footerRows) {
		this.columnNames = columnNames;
		this.columnClasses = columnClasses;
		this.footerRows = footerRows;
	}
	
	/**
	 * Listeners are removed from the old transactions before the list is cleared, so they stop
	 * triggering rebuilds. The table event fires after the lock is released.
	 */
	public void view(@NonNull ModelNode[] source) {
		synchronized (transactions) {
			for (Transaction t : transactions) {
				t.removeModelListener(this);
			}
			
			this.source = source;
			transactions.clear();
			
			TransactionCollector collector = new TransactionCollector(transactions);
			collector.collectNodes(source);
			// Only a lone Transaction selection pulls in its referees and registers listeners; a
			// multi-node selection is collected without listening.
			if (source.length == 1 && source[0] instanceof Transaction) {
				collector.collectReferees((Transaction)source[0]);
				
				// listen to the collected transactions except the first
				for (int i = 1; i < transactions.size(); i++) {
					transactions.get(i).addModelListener(this);
				}
			}
			
			// update() runs under the lock, so a subclass can sort or scan the list without racing
			// getValueAt.
			update();
		}
		fireTableDataChanged();
	}
	
	protected abstract void update();
	protected abstract CellInfo info(Transaction t);
	
	public int getColumnCount() {
		return columnClasses.length;
	}
	
	public Class<?> getColumnClass(int columnIndex) {
		return columnClasses[columnIndex];
	}
	
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	public int getRowCount() {
		return transactions.size() + footerRows;
	}
	
	public int getFooterRows() {
		return footerRows;
	}
	
	/**
	 * Column 0 is a 1-based row number, column 1 the transaction and column 2 the subclass
	 * CellInfo. Rows past the list map to footer index rowIndex - size, so with 5 transactions row
	 * 5 is footer row 0.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex < 0)
			return null;
		synchronized (transactions) {
			if (rowIndex >= transactions.size()) {
				return getFooterValueAt(rowIndex - transactions.size(), columnIndex);
			}
			Transaction t = transactions.get(rowIndex);
			switch (columnIndex) {
				case 0:
					return Integer.valueOf(rowIndex + 1);
				case 1:
					return t;
				case 2:
					return info(t);
			}
    	    // Any column beyond 2 falls back to the transaction itself.
    	    return t;
		}
	}
	
	protected abstract Object getFooterValueAt(int rowIndex, int columnIndex);

	public void modelChildAdded(ModelEvent event) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Rebuilds from the current source on any change to a listened transaction; before the first
	 * view() call the source is null and nothing happens.
	 */
	public void modelChanged(ModelEvent event) {
		@NonNull ModelNode[] s = this.source;
		if (s != null) {
			view(s);
		}
	}

	public void modelChildRemoved(ModelEvent event) {
		throw new UnsupportedOperationException();
	}
}
