/*
 * Table column listener that reapplies the frame's current node filter to the sorted node list
 * each time a column is added or removed, while moves, margin changes and column selection changes
 * do nothing.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.nodelist.SortedNodeList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

final class ColumnChangeListener implements TableColumnModelListener
{
	private SortedNodeList columnsHandler;
	private AbstractSessionFrame frame;

	ColumnChangeListener(AbstractSessionFrame frame, SortedNodeList nodeList)
	{
		this.frame = frame;
		this.columnsHandler = nodeList;
	}

	@Override
	public final void columnAdded(TableColumnModelEvent event)
	{
		// The filter is fetched from the frame on every event rather than cached, so the list
		// always receives whatever filter the frame holds when the column set changes.
		this.columnsHandler.setNodeFilter(this.frame.getNodeFilter());
	}

	@Override
	public final void columnRemoved(TableColumnModelEvent event)
	{
		this.columnsHandler.setNodeFilter(this.frame.getNodeFilter());
	}

	@Override
	public final void columnSelectionChanged(ListSelectionEvent event)
	{
	}

	@Override
	public final void columnMoved(TableColumnModelEvent event)
	{
	}

	@Override
	public final void columnMarginChanged(ChangeEvent event)
	{
	}
}
