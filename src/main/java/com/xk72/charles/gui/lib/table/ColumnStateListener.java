/*
 * Callback notified when a table's saved column layout changes.
 */
package com.xk72.charles.gui.lib.table;

import javax.swing.table.TableColumnModel;

public interface ColumnStateListener {

	public void onColumnStateChanged(TableColumnModel model);
}
