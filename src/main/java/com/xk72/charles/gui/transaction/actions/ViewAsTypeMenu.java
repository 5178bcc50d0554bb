/*
 * Builds the View Request As and View Response As submenus, one check box per viewer content type.
 * Each item carries an action for its type and mode; the protobuf type gets ViewAsTypeAction,
 * which opens a settings dialog. Check marks are refreshed from the transaction's stored config
 * each time the menu opens, through ViewAsTypeMenuListener calling isTypeSelected.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer$ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager$ViewerContentTypeConfig;
import com.xk72.charles.model.Transaction;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ViewAsTypeMenu extends JMenu {
  /**
   * Bit tested in mode values; the response menu passes 2, which leaves this bit clear.
   */
  static final int MODE_REQUEST = 1;

  private ViewAsTypeMenu(final TransactionSource holder, final int mode, final String title) {
    super(title);

    // Items are stored by enum ordinal so the listener can find the item for each type directly.
    final JCheckBoxMenuItem[] items = new JCheckBoxMenuItem[TransactionViewer$ViewerContentType.values().length];
    for (final TransactionViewer$ViewerContentType contentType : TransactionViewer$ViewerContentType.values()) {
      final JCheckBoxMenuItem item = new JCheckBoxMenuItem();
      if (contentType == TransactionViewer$ViewerContentType.PROTOBUF)
        item.setAction(new ViewAsTypeAction(holder, mode, contentType));
      else
        item.setAction(new SimpleViewAsTypeAction(holder, mode, contentType));
      items[contentType.ordinal()] = item;
      add(item);
    }

    addMenuListener(new ViewAsTypeMenuListener(items, holder, mode));
  }

  public static JMenuItem createRequestMenu(final TransactionSource holder) {
    return new ViewAsTypeMenu(holder, MODE_REQUEST, "View Request As");
  }

  public static JMenuItem createResponseMenu(final TransactionSource holder) {
    return new ViewAsTypeMenu(holder, 2, "View Response As");
  }

  /**
   * True only when the current transaction has a stored config for this side whose type is the
   * given one; no transaction or no config gives false.
   */
  static boolean isTypeSelected(final TransactionSource holder, final int mode, final TransactionViewer$ViewerContentType type) {
    final Transaction transaction = holder.getTransaction();
    if (transaction == null)
      return false;

    final TransactionViewerContentTypeManager$ViewerContentTypeConfig config;
    if ((mode & MODE_REQUEST) != 0) {
      config = (TransactionViewerContentTypeManager$ViewerContentTypeConfig)transaction.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
    }
    else {
      config = (TransactionViewerContentTypeManager$ViewerContentTypeConfig)transaction.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
    }
    if (config != null && config.getType() == type)
      return true;

    return false;
  }
}
