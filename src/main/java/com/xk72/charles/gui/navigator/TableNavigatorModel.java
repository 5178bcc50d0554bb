/*
 * Navigator source backed by a table, giving its table model, row sorter and each item's row.
 */
package com.xk72.charles.gui.navigator;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;

public interface TableNavigatorModel<T> extends NavigatorSource<T> {

	TableModel getTableModel();

	RowSorter<? extends TableModel> getRowSorter();

	int getRow(T object);
}
