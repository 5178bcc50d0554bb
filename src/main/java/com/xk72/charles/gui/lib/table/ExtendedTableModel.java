/*
 * Marker interface that extends TableModel and adds no members.
 */
package com.xk72.charles.gui.lib.table;

import javax.swing.table.TableModel;

public interface ExtendedTableModel extends TableModel {

}
