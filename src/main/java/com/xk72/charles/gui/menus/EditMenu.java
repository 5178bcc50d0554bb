/*
 * Builds the Edit menu with cut, copy, paste, select all, the three find actions, and a Settings
 * item when AMFRPC.hasApplicationMenu() reports false. The clipboard actions come from
 * TransferHandler, wrapped in PermanentFocusAction, when that class loads; otherwise they come
 * from DefaultEditorKit. Select all is always taken from DefaultEditorKit. The find and settings
 * items reuse actions owned by the CharlesFrame and its action switchboard.
 */
package com.xk72.charles.gui.menus;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.DefaultEditorKit;

public class EditMenu
   extends JMenu
{
   private static boolean hasTransferHandler()
   {
      // Check whether TransferHandler is available
      try
      {
         // Catching Throwable rather than only ClassNotFoundException turns any failure to load
         // the class into a false answer instead of an error during menu construction.
         Class.forName("javax.swing.TransferHandler");
         return true;
      }
      catch (Throwable ex)
      {
         return false;
      }
   }

   public EditMenu(String menuTitleA, final CharlesFrame frameA)
   {
      super(menuTitleA);

      Action tmpAction;
      JMenuItem menuItem;
      // The check runs once, and its result is reused for all three clipboard actions.
      boolean hasTransferHandler = hasTransferHandler();

      // Cut
      if (hasTransferHandler)
         tmpAction = new PermanentFocusAction(TransferHandler.getCutAction());
      else
         tmpAction = new DefaultEditorKit.CutAction();
      tmpAction.putValue(Action.NAME, "Cut");
      (menuItem = add(tmpAction)).setMnemonic('u');
      // Each accelerator uses the platform menu shortcut modifier, so cut, copy, paste and select
      // all are that modifier with X, C, V and A.
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

      // Copy
      if (hasTransferHandler)
         tmpAction = new PermanentFocusAction(TransferHandler.getCopyAction());
      else
         tmpAction = new DefaultEditorKit.CopyAction();
      tmpAction.putValue(Action.NAME, "Copy");
      (menuItem = add(tmpAction)).setMnemonic('c');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

      // Paste
      if (hasTransferHandler)
         tmpAction = new PermanentFocusAction(TransferHandler.getPasteAction());
      else
         tmpAction = new DefaultEditorKit.PasteAction();
      tmpAction.putValue(Action.NAME, "Paste");
      (menuItem = add(tmpAction)).setMnemonic('p');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

      // Select All
      (menuItem = add(findDefaultEditorAction("select-all"))).setText("Select All");
      // setText relabels only the menu item. The editor kit's action keeps the name select-all,
      // which is the name findDefaultEditorAction matches.
      menuItem.setMnemonic('s');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

      this.addSeparator();

      // Find
      (menuItem = add(frameA.getActionSwitchboard().findAction)).setMnemonic('f');
      // Find again and find again in reverse share the G key and differ only by Shift.
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

      // Find again
      (menuItem = add(frameA.getActionSwitchboard().findAgainAction)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

      // Find again in reverse
      (menuItem = add(frameA.getActionSwitchboard().findAgainReverseAction)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));

      // Settings, with the shortcut plus comma, is added only when AMFRPC.hasApplicationMenu()
      // returns false.
      if (!AMFRPC.hasApplicationMenu())
      {
         this.addSeparator();

         // Settings
         (menuItem = add(frameA.preferencesAction)).setMnemonic('p');
         menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
      }
   }

   private static Action findDefaultEditorAction(String name)
   {
      Action[] actions;
      // Scans the actions of a fresh DefaultEditorKit for one whose NAME equals the given name,
      // and returns the first match, or null when none matches.
      for (int i = 0, n = (actions = new DefaultEditorKit().getActions()).length; i < n; i++)
      {
         Action action;
         if ((action = actions[i]).getValue(Action.NAME).equals(name))
            return action;
      }

      return null;
   }
}
