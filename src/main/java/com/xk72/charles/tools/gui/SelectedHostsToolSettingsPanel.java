/*
 * Base Swing settings panel for tools that can be turned on and limited to a list of locations.
 * The two-argument constructor builds the widgets in order: optional help text, then a mode panel
 * bound to a locations table, then whatever the subclass adds in afterModePanel, then the table
 * itself. setPanelConfiguration loads the enable flag, the selected-only flag and the patterns
 * into these widgets, and getPanelConfiguration writes them back into a configuration.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.helper.LocationsTableHelper;
import com.xk72.charles.gui.settings.AbstractImportExportSettingsPanel;
import com.xk72.charles.gui.tools.ToolEnablePanel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.util.ObjectUtils;

public abstract class SelectedHostsToolSettingsPanel<T extends SelectedHostsToolConfiguration> extends AbstractImportExportSettingsPanel<T> {

  private LocationsTableHelper hostsTable;
  protected ToolEnablePanel pMode;
  private String help;

  public SelectedHostsToolSettingsPanel(final String title) {
    super(title);
  }

  public SelectedHostsToolSettingsPanel(final String title, final String help) {
    this(title);

    this.help = help;
    this.pMode = new ToolEnablePanel(getTitle(), 2);
    this.hostsTable = new LocationsTableHelper();
    pMode.bindTo(hostsTable);

    if (this.help != null) {
      this.add(FormUtils.wrappedTextArea(this.help));
    }

    this.add(pMode.getPanel());
    // Runs from inside the superclass constructor, so subclass field initialisers have not run
    // yet; anything added here appears between the mode panel and the table.
    afterModePanel();

    this.hostsTable.addTo(this);
  }

  protected abstract void afterModePanel();

  /**
   * Both this and setPanelConfiguration use pMode and hostsTable, which only the two-argument
   * constructor creates.
   */
  @Override
  protected void getPanelConfiguration(final T configuration) {
    configuration.setToolEnabled(pMode.isEnableChecked());
    configuration.setUseSelectedLocations(pMode.isSelectedOnlyChecked());
    configuration.setLocations(new LocationPatternConfiguration(hostsTable.getModel().getRows()));
  }

  @Override
  protected void setPanelConfiguration(final T configuration) {
    pMode.setEnableChecked(configuration.isToolEnabled());
    pMode.setSelectedOnlyChecked(configuration.isUseSelectedLocations());
    hostsTable.getModel().setRows(ObjectUtils.copy(configuration.getLocations().getLocationPatterns()));
  }

}
