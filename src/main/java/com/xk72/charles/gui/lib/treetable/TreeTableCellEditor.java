/*
 * Cell editor for a JTreeTable that hands back the table's own tree component for every cell,
 * whatever value, row or column is asked for. It reports cells as not editable, reversing the base
 * class answer.
 */
package com.xk72.charles.gui.lib.treetable;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public final class TreeTableCellEditor
   extends AbstractTreeTableCellEditor
   implements TableCellEditor
{
   private JTreeTable table;

   public TreeTableCellEditor(JTreeTable tableA)
   {
      super();
      table = tableA;
   }

   @Override
   public final Component getTableCellEditorComponent(JTable tableA, Object valueA, boolean isSelectedA, int rowA, int columnA)
   {
      return table.tree;
   }

   @Override
   public final boolean isCellEditable(EventObject eventA)
   {
      return false;
   }
}
