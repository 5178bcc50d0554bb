/*
 * Mouse listener that re-dispatches the table's mouse events to the embedded tree when they land
 * inside the tree column. Each of the five mouse callbacks passes its event to forwardEvent, which
 * builds a copy in the tree's coordinates and dispatches it to the tree.
 */
package com.xk72.charles.gui.lib.treetable;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;

final class TreeTableMouseForwarder
   implements MouseListener
{
   private JTreeTable table;

   TreeTableMouseForwarder(JTreeTable table)
   {
      this.table = table;
   }

   private void forwardEvent(MouseEvent eventA)
   {
      // The scan runs from the last column down and stops at the first column whose class is
      // TreeTableModel.class, so only that one tree column is ever tested.
      for (int columnA = table.getColumnCount() - 1; columnA >= 0; --columnA)
      {
         if (table.getColumnClass(columnA) == TreeTableModel.class)
         {
            // Row 0 supplies only the horizontal bounds. The hit test includes the intercell
            // spacing, while the offset below uses the bounds without it.
            Rectangle columnRect = table.getCellRect(0, columnA, true);

            if (eventA.getX() >= columnRect.x && eventA.getX() < columnRect.x + columnRect.width)
            {
               // The x value is made relative to the tree cell: if the cell starts at x 120, a
               // click at x 150 reaches the tree at x 30. The y value is passed unchanged.
               MouseEvent forwardedEvent = new MouseEvent(table.tree, eventA.getID(), eventA.getWhen(), eventA.getModifiersEx(), eventA.getX() - table.getCellRect(0, columnA, false).x, eventA.getY(), eventA.getClickCount(), eventA.isPopupTrigger(), eventA.getButton());

               try
               {
                  Field f;
                  (f = forwardedEvent.getClass().getSuperclass().getDeclaredField("modifiers")).setAccessible(true);
                  f.set(forwardedEvent, eventA.getModifiersEx());
               }
               catch (NoSuchFieldException ex) { /* ignore */ }
               catch (SecurityException ex) { /* ignore */ }
               catch (IllegalArgumentException ex) { /* ignore */ }
               catch (IllegalAccessException ex) { /* ignore */ }

               table.tree.dispatchEvent(forwardedEvent);
               return;
            }

            break;
         }
      }
   }

   @Override
   public final void mouseClicked(MouseEvent eventA)
   {
      forwardEvent(eventA);
   }

   @Override
   public final void mouseEntered(MouseEvent eventA)
   {
      forwardEvent(eventA);
   }

   @Override
   public final void mouseExited(MouseEvent eventA)
   {
      forwardEvent(eventA);
   }

   @Override
   public final void mousePressed(MouseEvent eventA)
   {
      forwardEvent(eventA);
   }

   @Override
   public final void mouseReleased(MouseEvent eventA)
   {
      forwardEvent(eventA);
   }
}
