/*
 * Base cell editor that reports every cell as editable, never asks for the cell to be selected,
 * always lets editing stop, and returns null as the edited value. TreeTableCellEditor overrides
 * the editable answer. Listeners are only stored in listenerList, because no method in this class
 * fires editing events to them.
 */
package com.xk72.charles.gui.lib.treetable;

import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.EventListenerList;

public class AbstractTreeTableCellEditor
   implements CellEditor
{
   private EventListenerList listenerList = new EventListenerList();

   @Override
   public Object getCellEditorValue()
   {
      return null;
   }

   @Override
   public boolean isCellEditable(EventObject eventA)
   {
      return true;
   }

   @Override
   public boolean shouldSelectCell(EventObject eventA)
   {
      return false;
   }

   @Override
   public boolean stopCellEditing()
   {
      return true;
   }

   @Override
   public void cancelCellEditing()
   {
   }

   @Override
   public void addCellEditorListener(CellEditorListener listenerA)
   {
      listenerList.add(CellEditorListener.class, listenerA);
   }

   @Override
   public void removeCellEditorListener(CellEditorListener listenerA)
   {
      listenerList.remove(CellEditorListener.class, listenerA);
   }
}
