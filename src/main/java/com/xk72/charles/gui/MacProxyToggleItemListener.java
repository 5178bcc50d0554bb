/*
 * Toggles the macOS proxy setting from a checkbox menu item. When the setting is on, a click turns
 * it off; when it is off and the proxy is not installed, an inactive proxy servers error is shown.
 * Either way, the item is then set to the setting's actual state rather than the clicked state.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ProxyAvailability;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.macos.MacProxySettings;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class MacProxyToggleItemListener implements ItemListener {
  private CheckboxMenuItem menuItem;

  MacProxyToggleItemListener(CheckboxMenuItem menuItem) {
    this.menuItem = menuItem;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {
    if (!MacProxySettings.getInstance().isEnabled()) {
      if (!ProxyAvailability.isInstalled()) {
        ProxyMenu.showInactiveProxyServersError();
      }
    }
    else {
      MacProxySettings.getInstance().disable();
    }
    menuItem.setState(MacProxySettings.getInstance().isEnabled());
  }
}
