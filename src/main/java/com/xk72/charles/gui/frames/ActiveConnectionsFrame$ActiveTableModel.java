/*
 * Table model for the active connections window. Each entry is kept in two places. The connections
 * list holds every row in arrival order. A doubly linked head/tail chain holds only entries not
 * yet removed, and that chain is what findEntry searches, so events for a closed connection no
 * longer find its row. Rows show newest first, with row r mapping to list position size-(r+1).
 * Each entry's index must equal its list position, and trim restores this after deleting expired
 * rows. Proxy callbacks update each entry's endpoints and counters, then fire row updates worked
 * out from that index.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.table.ColumnSizedTableModel;
import com.xk72.charles.gui.lib.table.InitialPositionsProvider;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class ActiveConnectionsFrame$ActiveTableModel extends AbstractTableModel implements ColumnSizedTableModel, InitialPositionsProvider {

	/**
	 * Rows in arrival order. trim is the only method here that deletes from this list.
	 */
	private final ArrayList<ConnectionInfo> connections = new ArrayList<ConnectionInfo>();
	/**
	 * Chain of open entries. remove unlinks an entry but leaves it in connections, where it shows
	 * as a Complete row.
	 */
	private ConnectionInfo head;
	private ConnectionInfo tail;

	@Override
	public int[] getInitialPositions() {
		return new int[] { 0, 2, -1, -1, -1, 3, 4, 5, 6, 7, -1, 8, 1 };
	}

	@Override
	public String getColumnFullName(int column) {
		return getColumnName(column);
	}

	/**
	 * Typed columns let TableRowSorter order counts, dates and durations by value rather than by
	 * their text.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case 6:
			case 7:
			case 8:
				return Integer.class;
			case 9:
			case 10:
				return Date.class;
			case 11:
				return Duration.class;
			default:
				return super.getColumnClass(column);
		}
	}

	public int getRowCount() {
		return connections.size();
	}

	public String getColumnName(int column) {
		switch (column) {
			case 0:
				return "Status";
			case 1:
				return "Type";
			case 2:
				return "Client Process";
			case 3:
				return "TLS";
			case 4:
				return "Connected From";
			case 5:
				return "Connected To";
			case 6:
				return "Connections";
			case 7:
				return "Transactions";
			case 8:
				return "Active";
			case 9:
				return "Start";
			case 10:
				return "End";
			case 11:
				return "Duration";
			case 12:
				return "Proxy";
			default:
				return null;
		}
	}

	public int getColumnCount() {
		return 13;
	}

	public Object getValueAt(final int row, final int col) {
		int size = connections.size();
		if (row < size) {
			// Reverse lookup: with 5 rows, row 0 reads list position 4, the newest connection.
			final ConnectionInfo connectionInfo = connections.get(size - (row + 1));
			final Connection channel = connectionInfo.connection;

			switch (col) {
				// Column -1 lies outside the 13 reported columns and yields the Connection itself.
				case -1:
					return channel;
				case 0:
					// An open entry with no endpoint recorded yet shows as Connecting. Once
					// remoteConnection has added one, it shows as Active.
					if (connectionInfo.active) {
						if (connectionInfo.transactions.isEmpty()) {
							return "Connecting";
						} else {
							return "Active";
						}
					} else {
						return "Complete";
					}
				case 1:
					final Connection.Type type = channel.getType();
					if (type == null) {
						return null;
					} else {
						return type.getDisplayName(channel);
					}
				case 2:
					return channel.getClientProcess();
				case 3:
					return channel.isSecure();
				case 4:
					return connectionInfo.remoteAddress;
				case 5:
					// Distinct endpoints, one per line, capped at 100. With 150 entries the first
					// 100 are listed, followed by " and 50 more...".
					final List<ProxyAddress> transactions = connectionInfo.transactions;
					if (transactions.isEmpty()) {
						return null;
					} else if (transactions.size() == 1) {
						return transactions.get(0);
					} else {
						final StringBuilder sb = new StringBuilder();
						final Iterator<ProxyAddress> it = transactions.iterator();
						sb.append(it.next().toString());

						int cnt = 1;
						// cnt starts at 1 for the first line, and the post-increment allows 99
						// more appends.
						while (it.hasNext() && (cnt++ < 100)) {
							sb.append("\n").append(it.next());
						}
						if (transactions.size() > 100) {
							sb.append(" and ").append(transactions.size() - 100).append(" more...");
						}
						return sb.toString();
					}
				case 6:
					// The Connections column counts distinct endpoints, not transactions.
					return connectionInfo.transactions.size();
				case 7:
					return connectionInfo.transactionCount;
				case 8:
					// errorCount rises in transactionStarted and falls on complete or cancel, so
					// this Active column shows the transactions in progress.
					return connectionInfo.errorCount;
				case 9:
					return connectionInfo.createdAt;
				case 10:
					return connectionInfo.lastActivity;
				case 11:
					// still open connections are measured up to now
					Date lastActivity = connectionInfo.lastActivity;
					if (lastActivity == null) {
						return Duration.ofMillis(System.currentTimeMillis() - connectionInfo.createdAt.getTime());
					} else {
						return Duration.ofMillis(lastActivity.getTime() - connectionInfo.createdAt.getTime());
					}
				case 12:
					return channel.getRoute().getDisplayName(channel);
				default:
					return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * A child connection is matched through its parent, so events on a child update the parent's
	 * row. Only entries still linked from head can be found.
	 */
	private synchronized ConnectionInfo findEntry(final Connection channel) {
		final Connection matchChannel;

		if (channel.getParentConnection() == null) {
			matchChannel = channel;
		} else {
			matchChannel = channel.getParentConnection();
		}

		ConnectionInfo entry = head;
		while (entry != null) {
			if (entry.connection.equals(matchChannel)) {
				return entry;
			}
			entry = entry.next;
		}

		return null;
	}

	/**
	 * Unlinks the matching entry, moving head or tail when it sat at an end, and clears its links.
	 * The entry stays in connections.
	 */
	private synchronized ConnectionInfo removeEntry(final Connection connection) {
		ConnectionInfo entry = head;
		while (entry != null) {
			if (entry.connection.equals(connection)) {
				if (entry.previous == null) {
					head = entry.next;
				} else {
					entry.previous.next = entry.next;
				}
				if (entry.next == null) {
					tail = entry.previous;
				} else {
					entry.next.previous = entry.previous;
				}
				entry.next = null;
				entry.previous = null;
				return entry;
			}

			entry = entry.next;
		}

		return null;
	}

	/**
	 * Nothing is added if the connection, or its parent, already has an open entry. A new entry's
	 * index equals its list position. Row 0 is announced as inserted because the newest entry
	 * shows first.
	 */
	public synchronized void add(final Connection connection) {
		ConnectionInfo entry = findEntry(connection);
		if (entry == null) {
			entry = new ConnectionInfo(connection, connections.size());

			if (tail == null) {
				head = entry;
			} else {
				tail.next = entry;
				entry.previous = tail;
			}
			tail = entry;

			connections.add(entry);
			fireTableRowsInserted(0, 0);
		}
	}

	/**
	 * Only top-level connections end rows. The entry is stamped with its end time, which trim and
	 * the Duration column read, and then its row is redrawn.
	 */
	public synchronized void remove(final Connection connection) {
		if (connection.getParentConnection() != null)
			return;

		ConnectionInfo connectionInfo = removeEntry(connection);
		connectionInfo.lastActivity = new Date();
		connectionInfo.active = false;
		int row = connections.size() - (connectionInfo.index + 1);
		fireTableRowsUpdated(row, row);
	}

	/*
	 * Trims uninteresting rows from the table, so it doesn't grow without bounds
	 */
	public synchronized void trim() {
		// offset counts the rows deleted so far, and each kept entry's index moves down by that
		// amount.
		int offset = 0;
		for (int i = 0; i < connections.size(); i++) {
			ConnectionInfo connectionInfo = connections.get(i);
			Date expire = new Date(System.currentTimeMillis() - 300000L);
			// Only completed rows whose end time is more than 300000 ms ago are deleted. Active
			// rows are kept however old they are.
			boolean remove = !connectionInfo.active && connectionInfo.lastActivity.before(expire);
			if (remove) { // 5 minute expiry time
				connections.remove(i);
				// The row is worked out after removal and matches the row shown before it. With 10
				// entries and i = 2 the row was 10-(2+1) = 7, and now it is 9-2 = 7.
				int row = connections.size() - i;
				fireTableRowsDeleted(row, row);
				i--; // revisit this index, which now holds the next entry
				offset++; // to adjust record numbers below this point
			} else {
				connectionInfo.index -= offset;
			}
		}

		// Checks that every index equals its list position, and throws IllegalStateException on a
		// mismatch.
		for (int i = 0; i < connections.size(); i++) {
			ConnectionInfo connectionInfo = connections.get(i);
			if (connectionInfo.index != i)
				throw new IllegalStateException();
		}
	}

	/**
	 * Records the endpoint a transaction went to. That is the proxy's address and port when an
	 * external proxy protocol is set, and the remote host's otherwise. Duplicates are skipped
	 * through ProxyAddress equality, and no table event is fired here.
	 */
	public void remoteConnection(final Connection connection, final ProxyEvent proxyEvent) {
		final ConnectionInfo ci = findEntry(connection);
		final String externalProxyProtocol = proxyEvent.getExternalProxyProtocol();
		final java.net.InetAddress address = externalProxyProtocol == null ? proxyEvent.getRemoteAddress() : proxyEvent.getProxyAddress();
		final int port = externalProxyProtocol == null ? proxyEvent.getRemotePort() : proxyEvent.getProxyPort();
		final ProxyAddress pa = new ProxyAddress(address, port, externalProxyProtocol);
		if (!ci.transactions.contains(pa))
			ci.transactions.add(pa);
	}

	/**
	 * Counts a new transaction in both the total and the in-progress counter. Complete lowers only
	 * the in-progress counter, while cancel lowers both, so cancelled transactions leave the
	 * total. These counter updates run outside the model lock, which only findEntry takes.
	 */
	public void transactionStarted(final Connection channel) {
		ConnectionInfo connectionInfo;
		final ConnectionInfo ci = findEntry(channel);
		connectionInfo = ci;
		connectionInfo.errorCount++;
		connectionInfo.transactionCount++;

		int row = connections.size() - (connectionInfo.index + 1);
		fireTableRowsUpdated(row, row);
	}

	public void transactionComplete(final Connection channel) {
		ConnectionInfo connectionInfo;
		final ConnectionInfo ci = findEntry(channel);
		connectionInfo = ci;
		connectionInfo.errorCount--;

		int row = connections.size() - (connectionInfo.index + 1);
		fireTableRowsUpdated(row, row);
	}

	public void transactionCancelled(final Connection channel) {
		ConnectionInfo connectionInfo;
		final ConnectionInfo ci = findEntry(channel);
		connectionInfo = ci;
		connectionInfo.errorCount--;
		connectionInfo.transactionCount--;

		int row = connections.size() - (connectionInfo.index + 1);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Gives a sample value per column for ColumnSizedTableModel. Columns without a sample return
	 * null, and no column gets a fixed preferredWidth.
	 */
	public Object referenceValue(int column) {
		switch (column) {
			case 0: return "Connecting";
			case 1: return Connection.Type.WEBSOCKET.getDisplayName(null);
			case 5: return null;
			case 6: return 1000;
			case 7: return 1000;
			case 8: return 1000;
			case 9: return new Date();
			case 10: return null;
			case 11: return 99999;
			case 12: return Connection.Route.SOCKS.getDisplayName(null);
			default: return null;
		}
	}

	public Integer preferredWidth(int col) {
		return null;
	}

	@Override
	public float growWeight(int column) {
		switch (column) {
			case 5: return 1f;      // ConnectedTo only
			default: return 0f;
		}
	}

}
