/*
 * Builds the File menu from shared actions. New session and quit come from the CharlesFrame, open
 * and import come from the file manager window, and close, save and export come from the frame's
 * action switchboard. Separators group the items, and the Exit item appears only when
 * AMFRPC.hasApplicationMenu() returns false.
 */
package com.xk72.charles.gui.menus;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.FileManagerWindow;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class FileMenu
   extends JMenu
{
   public FileMenu(String menuTitleA, final CharlesFrame frameA)
   {
      super(menuTitleA);

      JMenuItem menuItem;

      // New
      (menuItem = add(frameA.newSessionAction)).setMnemonic('n');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

      // The context's file manager is cast to FileManagerWindow to reach its open and import
      // actions; any other implementation throws ClassCastException here.
      FileManagerWindow fileManagerFrame = (FileManagerWindow)CharlesContext.getInstance().getFileManager();

      // Open
      (menuItem = add(fileManagerFrame.openAction)).setMnemonic('o');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

      this.addSeparator();

      // Close
      (menuItem = add(frameA.getActionSwitchboard().closeAction)).setMnemonic('c');
      // Close uses the menu shortcut with Backspace, and Close All uses the shortcut with W.
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

      // Close All
      (menuItem = add(frameA.getActionSwitchboard().closeAllAction)).setMnemonic('l');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

      this.addSeparator();

      // Save
      (menuItem = add(frameA.getActionSwitchboard().saveAction)).setMnemonic('s');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

      // Save As
      (menuItem = add(frameA.getActionSwitchboard().saveAsAction)).setMnemonic('a');
      // Save As shares S with Save and adds Shift. Import and Export get mnemonics but no
      // accelerators.
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_MASK));

      this.addSeparator();

      // Import
      (menuItem = add(fileManagerFrame.importAction)).setMnemonic('i');

      // Export
      (menuItem = add(frameA.getActionSwitchboard().exportAction)).setMnemonic('x');

      if (!AMFRPC.hasApplicationMenu())
      {
         this.addSeparator();

         // Exit
         menuItem = add(frameA.quitAction);
         // Only this menu item is relabelled Exit; the quit action's own name is left as it is.
         menuItem.setText("Exit");
      }
   }
}
