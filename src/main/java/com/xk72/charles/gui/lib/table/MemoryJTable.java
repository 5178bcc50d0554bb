/*
 * Table that remembers which columns are visible and in what order, persisting them under a named
 * property of the user interface configuration. When shown, or when its model structure changes,
 * it loads a ColumnStates record, hides and reorders columns to match, then listens for later
 * changes. User resizes flow back through syncColumnStates, which snapshots the view into the
 * record and notifies listeners. Subclasses set widths in layoutColumns, which runs before each
 * layout.
 */
package com.xk72.charles.gui.lib.table;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.violetlib.vaquaclient.JTableWithMargins;

public abstract class MemoryJTable extends JTableWithMargins {
	private static final Logger LOG = LoggerFactory.getLogger("com.xk72.charles.gui.lib.MemoryJTable");

	private final TableColumnModelListener columnModelListener = new ColumnModelListener(this);
	private final ColumnStateListener listener = new ColumnStateChangeListener(this);
	private final String columnStatesProperty;

	/**
	 * Indexed by model index; holds the view columns present at the last structure change,
	 * including ones later hidden, and null for model columns that had none.
	 */
	TableColumn[] columns;
	ColumnStates columnStates;

	/**
	 * changingColumns is true only while applyColumnStates runs; resizingColumns gates which width
	 * changes ColumnWidthListener saves.
	 */
	boolean changingColumns;
	boolean resizingColumns;

	volatile boolean sorted = false;

	public MemoryJTable(final String columnStatesProperty) {
		this(null, null, columnStatesProperty);
	}

	public MemoryJTable(final TableModel tm, final String columnStatesProperty) {
		this(tm, null, columnStatesProperty);
	}

	public MemoryJTable(final TableModel tm, final RowSorter<? extends TableModel> rs, final String columnStatesProperty) {
		super(tm);

		this.columnStatesProperty = columnStatesProperty;

		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		if(rs != null) {
			rs.addRowSorterListener(new FontUtils(this, rs));
			setRowSorter(rs);
		}

		getTableHeader().addMouseListener(new HeaderMouseListener(this, rs));
	}

	public boolean isSorted() {
		return sorted;
	}

	protected int getDefaultWidth(final int column) {
		// Preferred width of the column's row-0 renderer when showing null, i.e. its width with no
		// content.
		return getCellRenderer(0, column).getTableCellRendererComponent(this, null, false, false, 0, 0).getPreferredSize().width;
	}

	public void scrollRowToVisible(final int row) {
		scrollRectToVisible(new Rectangle(0, row * getRowHeight(), 1, getRowHeight()));
	}

	public void tableChanged(final TableModelEvent e) {
		// A null event or a HEADER_ROW first row means the model's columns changed, so state is
		// detached, super rebuilds the columns, and the saved layout is reapplied.
		if(e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			detachColumnStates();

			final JTableHeader tableHeader = getTableHeader();
			if(tableHeader != null) {
				tableHeader.setDraggedColumn(null);
			}

			super.tableChanged(e);

			columns = new TableColumn[getModel().getColumnCount()];
			for(int i = 0; i < getColumnCount(); i++) {
				final TableColumn column = getColumnModel().getColumn(i);
				columns[column.getModelIndex()] = column;
				addColumnListener(column);
			}

			updateColumnStates();
		}
		else {
			super.tableChanged(e);
		}
    }

	public void addNotify() {
		super.addNotify();
		updateColumnStates();
	}

	public void removeNotify() {
		super.removeNotify();
		detachColumnStates();
	}

	private void updateColumnStates() {
		// Returns early with no property to persist under, no columns, or a record already
		// attached, so repeated addNotify or structure changes never attach twice.
		if(columnStatesProperty == null || getModel().getColumnCount() == 0 || columnStates != null) {
			return;
		}

		columnStates = getColumnStates();
		columnStates.addListener(listener);
		applyColumnStates(columnStates);
		// Added last so the removes and moves made while applying are not reported to it.
		getColumnModel().addColumnModelListener(columnModelListener);
	}

	private void detachColumnStates() {
		if(columnStates != null) {
			columnStates.removeListener(listener);
			columnStates = null;
		}
		getColumnModel().removeColumnModelListener(columnModelListener);
	}

	public TableColumn getColumn(final Object identifier) {
		if(columns != null) {
			for(TableColumn column : columns) {
				if(column.getIdentifier().equals(identifier)) {
					return column;
				}
			}
		}
		return super.getColumn(identifier);
	}

	protected ColumnStates getColumnStates() {
		ColumnStates customColumnStates = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getProperty(columnStatesProperty, ColumnStates.class);
		// A saved record is replaced when its length no longer matches the model, e.g. 5 saved
		// positions for a 6-column model; the fresh record is stored back so later lookups share
		// it.
		if(customColumnStates == null || customColumnStates.isInitialised() && customColumnStates.getLength() != getModel().getColumnCount()) { // the table model must have changed
			customColumnStates = new ColumnStates();
			CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setProperty(columnStatesProperty, customColumnStates);
		}
		return customColumnStates;
	}

	private void applyColumnStates(final ColumnStates columnStates) {
		changingColumns = true;
		try {
			if(columnStates.isInitialised()) {
				applyPositions(columnStates.getPositions());
				movePositions(columnStates.getPositions());
			}
			else {
				// Without saved positions, the model's InitialPositionsProvider order is used, or
				// identity order 0..n-1.
				final int[] initialPositions;
				final TableModel model = getModel();
				if(model instanceof InitialPositionsProvider) {
					initialPositions = ((InitialPositionsProvider)model).getInitialPositions();
				}
				else {
					initialPositions = new int[getModel().getColumnCount()];
					for(int i = 0; i < initialPositions.length; i++) {
						initialPositions[i] = i;
					}
				}
				applyPositions(initialPositions);
				movePositions(initialPositions);
			}
		}
		finally {
			changingColumns = false;
		}

		invalidate();
	}

    public void doLayout() {
    	layoutColumns();
        super.doLayout();
    }

	private void applyPositions(final int[] positions) {
		// positions[i] is the view index for model column i, negative meaning hidden;
		// visible-but-hidden columns are removed and wanted-but-missing ones appended at the end
		// for movePositions to place.
		for(int i = 0; i < positions.length; i++) {
			final int index = convertColumnIndexToView(i);
			if(positions[i] < 0 && index >= 0) {
				getColumnModel().removeColumn(getColumnModel().getColumn(index));
			}
			else if(positions[i] >= 0 && index < 0) {
				getColumnModel().addColumn(columnAt(i));
			}
		}
	}

	private TableColumn columnAt(final int index) {
		final TableColumn column;
		// Model columns with no stored column get a new TableColumn with the same width listener.
		if(columns[index] == null) {
			column = new TableColumn(index);
			addColumnListener(column);
		}
		else {
			column = columns[index];
		}

		return column;
	}

	public void resetColumns() {
		// Clears the positions and notifies listeners with a null column model; the next
		// syncColumnStates snapshots the view again.
		columnStates.reset();
		columnStates.fireStateChange(null);
	}

	private void movePositions(final int[] positions) {
		try {
			int j = 0;
			boolean done;
			// Repeated passes move each out-of-place column to its target, at most one pass per
			// view column. E.g. targets [2,0,1] on view order 0,1,2: pass one moves model 0 to
			// index 2, giving 1,2,0, all placed; pass two moves nothing.
			do {
				done = true;

				j++;

				for(int i = 0; i < getColumnCount(); i++) {
					final TableColumn column = getColumnModel().getColumn(i);
					if(positions[column.getModelIndex()] != i) {
						getColumnModel().moveColumn(i, positions[column.getModelIndex()]);
						done = false;
					}
				}
			}
			while(!done && j < getColumnCount());

			if(!done) {
				LOG.info("Gave up trying to move " + columnStatesProperty + " columns to postions: " + Arrays.toString(positions));
			}
		}
		catch(RuntimeException e) {
			LOG.info("Unexpected error moving " + columnStatesProperty + " columns to postions: " + Arrays.toString(positions), e);
		}
	}

	protected abstract void layoutColumns();

	protected JTableHeader createDefaultTableHeader() {
		final JTableHeader jth = super.createDefaultTableHeader();
		jth.setOpaque(false);
		jth.setDefaultRenderer(CharlesDefaultTableHeaderCellRenderer.INSTANCE);
		return jth;
	}

	final void syncColumnStates() {
		// Positions are snapshotted from the view only when the record has none; otherwise
		// listeners just receive the current column model.
		if(!columnStates.isInitialised()) {
			columnStates.init(this);
		}
		columnStates.fireStateChange(getColumnModel());
	}

	private void addColumnListener(final TableColumn column) {
		column.addPropertyChangeListener(new ColumnWidthListener(this, column));
	}

	/**
	 * Persisted layout: positions[modelIndex] is the view index or -1 when hidden, and null until
	 * initialised; listeners are transient and not saved.
	 */
	@XStreamAlias("columnStates")
	public static class ColumnStates implements UserInterfaceConfiguration.UserInterfaceProperty {

		int[] positions;

		private final transient List<ColumnStateListener> listeners = new ArrayList<ColumnStateListener>();

		public void init(final JTable table) {
			final int len = table.getModel().getColumnCount();

			positions = new int[len];

			for(int i = 0; i < len; i++) {
				final int index = table.convertColumnIndexToView(i);
				if(index < 0) {
					positions[i] = -1;
				}
				else {
					positions[i] = index;
				}
			}
		}

		public void reset() {
			positions = null;
		}

		public boolean isInitialised() {
			return positions != null;
		}

		/**
		 * Call only after isInitialised returns true; positions is null before init or
		 * setPositions.
		 */
		public int getLength() {
			return positions.length;
		}

		public int[] getPositions() {
			return positions;
		}

		public void setPositions(final int[] positions) {
			this.positions = positions;
		}

		public void fireStateChange(final TableColumnModel model) {
			for(ColumnStateListener listener : listeners) {
				listener.onColumnStateChanged(model);
			}
		}

		public void addListener(final ColumnStateListener listener) {
			listeners.add(listener);
		}

		public void removeListener(final ColumnStateListener listener) {
			listeners.remove(listener);
		}

	}

}
