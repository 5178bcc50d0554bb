/*
 * Wraps a combo-box cell editor for the protobuf tree table so that a nested stopCellEditing call
 * does not run the stop logic twice. It also pushes text typed into an editable combo into its
 * selection before the value is read, so the typed value is what gets committed.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.util.ObjectUtils;

import java.awt.event.ActionEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

class ProtocolBuffersTableCellEditorClosure extends DefaultCellEditor
{
   final ProtobufTableCellEditor owner;
   /**
    * True only while super.stopCellEditing is running.
    */
   private boolean isStoppingCellEditing = false;

   ProtocolBuffersTableCellEditorClosure(final ProtobufTableCellEditor owner, final JComboBox combo)
   {
      super(combo);
      this.owner = owner;
   }

   @Override
   public boolean stopCellEditing()
   {
      // guards against re-entrant calls while editing is being stopped
      if (!isStoppingCellEditing)
      {
         // The flag is set before the superclass call, and the finally block clears it even if
         // that call throws, so later edits can still stop.
         isStoppingCellEditing = true;
         try
         {
            return super.stopCellEditing();
         }
         finally
         {
            isStoppingCellEditing = false;
         }
      }
      // A re-entrant call reports success without stopping again, leaving the outer call to
      // finish.
      return true;
   }

   @Override
   public Object getCellEditorValue()
   {
      // commit text typed into an editable combo box before reading the value
      if (((JComboBox)editorComponent).isEditable() && !ObjectUtils.equal(((JComboBox)editorComponent).getEditor().getItem(), ((JComboBox)editorComponent).getSelectedItem()))
      {
         ((JComboBox)editorComponent).actionPerformed(new ActionEvent(((JComboBox)editorComponent).getEditor(), 0, ""));
      }
      // DefaultCellEditor reads a combo's value from its selected item, which now matches the
      // edited text.
      return super.getCellEditorValue();
   }
}
