/*
 * Base for tools configured through a settings panel: getAction lazily creates a single
 * ToolSettingsPanelAction for this tool and reuses it, and the action name gets a trailing
 * ellipsis whenever hasSettingsPanel() is true.
 */
package com.xk72.charles.tools.lib;

import com.xk72.charles.gui.settings.SettingsPanel;

import javax.swing.Action;

public abstract class SettingsPanelTool extends AbstractCharlesTool {

  protected ToolSettingsPanelAction settingsPanelAction;

  public SettingsPanelTool(final String name) {
    super(name);
  }

  public abstract boolean hasSettingsPanel();

  public abstract SettingsPanel getSettingsPanel();

  @Override
  public Action getAction() {
    if (settingsPanelAction == null) {
      settingsPanelAction = new ToolSettingsPanelAction(this);
    }
    return settingsPanelAction;
  }

  public String getSettingsPanelActionName() {
    if (hasSettingsPanel()) {
      return getName() + "\u2026";
    }
    else {
      return getName();
    }
  }

}
