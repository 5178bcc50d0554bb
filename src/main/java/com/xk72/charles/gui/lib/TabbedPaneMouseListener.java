/*
 * Opens a tab context menu when the platform's popup trigger happens over a tab of a JTabbedPane.
 * Both press and release are checked because platforms differ in which of the two reports the
 * popup trigger.
 */
package com.xk72.charles.gui.lib;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

final class TabbedPaneMouseListener extends MouseAdapter {
  private TabbedDesktopPane desktop;

  TabbedPaneMouseListener(final TabbedDesktopPane desktop) {
    this.desktop = desktop;
  }

  @Override
  public final void mousePressed(final MouseEvent e) {
    showPopupIfTriggered(e);
  }

  @Override
  public final void mouseReleased(final MouseEvent e) {
    showPopupIfTriggered(e);
  }

  private void showPopupIfTriggered(final MouseEvent e) {
    if (e.isPopupTrigger()) {
      final JTabbedPane tabbedPane = (JTabbedPane)e.getSource();
      final int tabCount = tabbedPane.getTabCount();
      for (int i = 0; i < tabCount; i++) {
        // Hit-testing uses the UI delegate's tab bounds, excluding the right and bottom edges, so
        // a point on a shared edge matches only one tab; a click on no tab shows nothing.
        final Rectangle bounds = tabbedPane.getUI().getTabBounds(tabbedPane, i);
        if (e.getX() >= bounds.x && e.getX() < bounds.x + bounds.width &&
            e.getY() >= bounds.y && e.getY() < bounds.y + bounds.height) {
          // The click was on tab <i>.
          showTabPopup(e, tabbedPane, i);
          break;
        }
      }
    }
  }

  private void showTabPopup(final MouseEvent e,
                            final JTabbedPane onTabbedPane,
                            final int onTabIndex) {
    // The tab's component must be a CharlesFileManager, or the cast throws ClassCastException.
    final TabbedDesktopPane.TabPopupMenu tabPopup = new TabbedDesktopPane.TabPopupMenu(this.desktop, (CharlesFileManager)onTabbedPane.getComponentAt(onTabIndex));
    tabPopup.show(onTabbedPane, e.getX(), e.getY());
  }
}
