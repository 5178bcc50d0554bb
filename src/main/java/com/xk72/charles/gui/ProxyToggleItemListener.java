/*
 * Toggles the static proxy settings from a checkbox menu item. When they are enabled, a click
 * disables them; when they are disabled and the proxy is not available, an inactive proxy servers
 * error is shown. The item is then set to the settings' actual state rather than the clicked one.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ProxyAvailability;
import com.xk72.charles.mozilla.MozillaProxySettings;
import com.xk72.charles.gui.menus.ProxyMenu;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyToggleItemListener implements ItemListener {
  private CheckboxMenuItem menuItem;

  ProxyToggleItemListener(CheckboxMenuItem menuItem) {
    this.menuItem = menuItem;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {
    if (!MozillaProxySettings.isEnabled()) {
      if (!ProxyAvailability.isAvailable()) {
        ProxyMenu.showInactiveProxyServersError();
      }
    }
    else {
      MozillaProxySettings.disable();
    }
    menuItem.setState(MozillaProxySettings.isEnabled());
  }
}
