/*
 * Panel that lists proxy connections in a sortable, read-only table. Building the panel schedules
 * the trimming task, and shutdown cancels it. getListener hands out the ProxyListener that carries
 * proxy events toward the model. makeTable creates that model and stores it in activeTableModel,
 * which RemoteConnectionUpdate reads, so events can reach the model only after the table is built.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.JTableFrame;
import com.xk72.charles.gui.lib.table.MemoryJTable;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.gui.utils.TableUtils$TableOptions;
import com.xk72.common.util.BackgroundTasks;
import com.xk72.proxy.ProxyListener;

import java.util.EnumSet;
import java.util.TimerTask;

import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

public class ActiveConnectionsFrame extends JTableFrame implements Marker {

	final static Object lock = new Object();

	ActiveConnectionsFrame$ActiveTableModel activeTableModel;
	private final TimerTask task = new TableTrimTask(this);
	private final ProxyListener listener = new ActiveConnectionsListener(this);

	public ActiveConnectionsFrame() {
		super("Active Connections");
		BackgroundTasks.schedule(task);
	}

	public ProxyListener getListener() {
		return listener;
	}

	public void shutdown() {
		task.cancel();
	}

	@Override
	protected JTable makeTable() {
		activeTableModel = new ActiveConnectionsFrame$ActiveTableModel();
		final TableRowSorter<ActiveConnectionsFrame$ActiveTableModel> sorter = new TableRowSorter<ActiveConnectionsFrame$ActiveTableModel>(activeTableModel);

		MemoryJTable table;
		// Overrides column layout so that columns are sized to their content.
		table = new MemoryJTable(activeTableModel, sorter, "ActiveConnectionsFrame.TABLE_COLUMN_STATES") {
			@Override
			protected void layoutColumns() {
				TableUtils.sizeColumnsToContent(this);
			}
		};
		table.addMouseListener(new ConnectionTablePopupListener());
		TableUtils.styleTableWithOptions(table, EnumSet.of(TableUtils$TableOptions.ReadOnly));

		return table;
	}

}
