/*
 * Property change listener that relabels a menu item to offer stopping SSL proxying when the new
 * value is true, and starting it when the value is false.
 */
package com.xk72.charles.gui.menus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

final class SslProxyingToggleListener
   implements PropertyChangeListener
{
   private JMenuItem menuItem;

   SslProxyingToggleListener(JMenuItem menuItemA)
   {
      menuItem = menuItemA;
   }

   @Override
   public final void propertyChange(PropertyChangeEvent eventA)
   {
      // The new value is cast and unboxed as a Boolean, so the event must carry a non-null
      // Boolean.
      if ((Boolean)eventA.getNewValue())
         menuItem.setText("Stop SSL Proxying");
      else
         menuItem.setText("Start SSL Proxying");
   }
}
