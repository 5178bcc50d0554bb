/*
 * Popup menu listener that writes straight into the popupVisible and popupTarget fields of its
 * TreeTablePopupState. Opening the menu sets popupVisible, closing it clears popupTarget, and
 * cancelling does both.
 */
package com.xk72.charles.gui.lib.treetable;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class PopupMenuStateListener
   implements PopupMenuListener
{
   private TreeTablePopupState owner;

   PopupMenuStateListener(TreeTablePopupState ownerA)
   {
      owner = ownerA;
   }

   @Override
   public final void popupMenuWillBecomeVisible(PopupMenuEvent eventA)
   {
      owner.popupVisible = true;
   }

   @Override
   public final void popupMenuWillBecomeInvisible(PopupMenuEvent eventA)
   {
      owner.popupTarget = null;
   }

   @Override
   public final void popupMenuCanceled(PopupMenuEvent eventA)
   {
      owner.popupVisible = false;
      owner.popupTarget = null;
   }
}
