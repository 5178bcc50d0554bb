/*
 * Menu that lists open CharlesFileManager windows by listening to a container: each added window
 * gets an item at the top, and each removed one loses its item. The menuItems map ties each window
 * to its item, so a window is listed once and its item can be found for removal. Each item's
 * action selects its window and keeps the item's label equal to the window title.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.frames.Marker;
import com.xk72.charles.gui.lib.CharlesFileManager;

import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public abstract class AbstractWindowMenu
   extends JMenu
   implements ContainerListener
{
   private final HashMap<CharlesFileManager, JMenuItem> menuItems
      = new HashMap<CharlesFileManager, JMenuItem>();

   public AbstractWindowMenu(String nameA)
   {
      super(nameA);
   }

   @Override
   public synchronized void componentAdded(ContainerEvent eventA)
   {
      // Marker windows are never listed and never enter the map, so componentRemoved finds nothing
      // to remove for them.
      if (eventA.getChild() instanceof CharlesFileManager
          && !((eventA.getChild()) instanceof Marker))
      {
         CharlesFileManager window;
         JMenuItem menuItem;
         // A window already in the map is skipped, so a repeated add event makes no second item.
         // New items go in at index 0, which puts the latest window first.
         if ((menuItem = menuItems.get(window = (CharlesFileManager)eventA.getChild())) == null)
         {
            menuItem = new JMenuItem(new WindowItemAction(window));
            menuItems.put(window, menuItem);
            add(menuItem, 0);
         }
      }
   }

   @Override
   public synchronized void componentRemoved(ContainerEvent eventA)
   {
      if (eventA.getChild() instanceof CharlesFileManager)
      {
         CharlesFileManager window;
         JMenuItem menuItem;
         if ((menuItem = menuItems.get(window = (CharlesFileManager)eventA.getChild())) != null)
         {
            this.remove(menuItem);
            menuItems.remove(window);
         }
      }
   }

   class WindowItemAction
      extends AbstractAction
      implements PropertyChangeListener
   {
      private final CharlesFileManager frame;

      WindowItemAction(CharlesFileManager frameA)
      {
         frame = frameA;
         // The action listens to the frame's property changes so that the label follows later
         // title changes.
         frame.addPropertyChangeListener(this);
         putValue(AbstractAction.NAME, frameA.getTitle());
      }

      @Override
      public void actionPerformed(ActionEvent eventA)
      {
         try
         {
            // If the frame vetoes the selection, the selection stays unchanged and the veto is
            // ignored.
            frame.setSelected(true);
         }
         catch (PropertyVetoException ex) { /* ignore */ }
      }

      @Override
      public void propertyChange(PropertyChangeEvent eventA)
      {
         if (eventA.getPropertyName().equals("title"))
            putValue(AbstractAction.NAME, eventA.getNewValue());
      }
   }
}
