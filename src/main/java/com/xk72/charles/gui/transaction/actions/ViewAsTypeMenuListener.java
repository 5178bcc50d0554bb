/*
 * Updates the check marks of a view-as submenu each time it is opened, so they match the type
 * stored on whichever transaction is current then; closing or cancelling the menu does nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer$ViewerContentType;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

final class ViewAsTypeMenuListener implements MenuListener {
  private JCheckBoxMenuItem[] items;
  private TransactionSource holder;
  private int mode;

  ViewAsTypeMenuListener(final JCheckBoxMenuItem[] items, final TransactionSource holder, final int mode) {
    this.items = items;
    this.holder = holder;
    this.mode = mode;
  }

  @Override
  public final void menuCanceled(final MenuEvent e) {
  }

  @Override
  public final void menuDeselected(final MenuEvent e) {
  }

  @Override
  public final void menuSelected(final MenuEvent event) {
    // items must hold one entry per content type, indexed by ordinal, as ViewAsTypeMenu builds it.
    for (final TransactionViewer$ViewerContentType type : TransactionViewer$ViewerContentType.values()) {
      items[type.ordinal()].setSelected(ViewAsTypeMenu.isTypeSelected(holder, mode, type));
    }
  }
}
