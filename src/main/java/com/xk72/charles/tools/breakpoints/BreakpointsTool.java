/*
 * Breakpoints tool: it supplies a `BreakpointsFilter`, a settings dialog, a keyboard shortcut and
 * location selection. It persists a `BreakpointsConfiguration`, a list of `Breakpoint` rules that
 * each hold a location, an optional method, request/response flags and an enabled flag.
 * `selectLocation` and `deselectLocation` change that list, then call `update()` and save only
 * when it really changed. The settings panel edits a copy of the list in a table and writes it
 * back in `populate`. When a breakpoint fires, `invokeOnUiThread` queues a `BreakpointFireTask` on
 * the UI thread.
 */
package com.xk72.charles.tools.breakpoints;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.helper.LocationPanel;
import com.xk72.charles.gui.helper.TableHelper;
import com.xk72.charles.gui.lib.table.ObjectTableModel;
import com.xk72.charles.gui.settings.AbstractSettingsFormPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.tools.EnabledToolSettingsPanel;
import com.xk72.charles.gui.tools.breakpoints.IBreakpointsTool;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.charles.tools.spi.LocationSelectingTool;
import com.xk72.charles.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;
import com.xk72.common.net.LocationPattern;
import com.xk72.util.ObjectUtils;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;

public class BreakpointsTool extends AbstractFilterTool implements IBreakpointsTool, LocationSelectingTool {
  BreakpointsFrame frame;

  public BreakpointsTool() {
    // The display name comes from the context's resource bundle, so the key must exist there.
    super(CharlesContext.getInstance().getBundle().getString("tools.Breakpoints.name"));
  }

  @Override
  protected final CharlesToolFilter createFilter() {
    return new BreakpointsFilter(this);
  }

  @Override
  public SettingsPanel getSettingsPanel() {
    return new MySettingsPanel(this, getName());
  }

  @Override
  public boolean hasSettingsPanel() {
    return true;
  }

  @Override
  public String getSettingsPanelActionName() {
    return "Breakpoint Settings\u2026";
  }

  @Override
  public Class<? extends Configuration> getConfigurationClass() {
    return BreakpointsConfiguration.class;
  }

  @Override
  public KeyStroke getAccelerator() {
    // Shift plus the platform menu shortcut key (Ctrl or Cmd) plus K.
    return KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK);
  }

  @Override
  public boolean selectLocation(Location location) {
    BreakpointsConfiguration configuration = (BreakpointsConfiguration) getConfiguration();
    // `update()` runs before the configuration is saved, and neither runs when the location was
    // already covered.
    if (configuration.selectLocation(location)) {
      update();
      configStore.saveConfig();
      return true;
    }
    return false;
  }

  @Override
  public boolean deselectLocation(Location location) {
    BreakpointsConfiguration configuration = (BreakpointsConfiguration) getConfiguration();
    // Same order as `selectLocation`; a location that matches no breakpoint changes nothing and
    // returns false.
    if (configuration.deselectLocation(location)) {
      update();
      configStore.saveConfig();
      return true;
    }
    return false;
  }

  @Override
  public boolean isSelectedLocation(Location location) {
    BreakpointsConfiguration configuration = (BreakpointsConfiguration) getConfiguration();
    return LocationMatcher.matches(location, configuration.getBreakpoints());
  }

  /**
   * Synchronized on the tool. It hands the hit to a `BreakpointFireTask` queued through
   * `UIUtils.invokeLater`.
   */
  final synchronized void invokeOnUiThread(BreakpointHit breakpointHit) {
    UIUtils.invokeLater(new BreakpointFireTask(this, breakpointHit));
  }

  /**
   * The XStream aliases set the element names `breakpoints` and `breakpoint` when the
   * configuration is serialized to XML.
   */
  @XStreamAlias("breakpoints")
  public static class BreakpointsConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {
    @XStreamAlias("breakpoint")
    public static class Breakpoint implements LocationPattern {
      private Location location;
      private String scheme;
      private boolean request;
      private boolean response;
      private boolean enabled = true;

      /**
       * Leaves the defaults: null location and scheme, both flags false, enabled true.
       */
      public Breakpoint() {
      }

      public Breakpoint(Location location, String scheme, boolean request, boolean response) {
        this.location = location;
        this.scheme = scheme;
        this.request = request;
        this.response = response;
      }

      @Deprecated
      public Breakpoint(String s, String scheme, boolean request, boolean response) {
        this.setPattern(s);
        this.scheme = scheme;
        this.request = request;
        this.response = response;
      }

      @Override
      public Breakpoint clone() {
        try {
          return (Breakpoint) super.clone();
        } catch (CloneNotSupportedException e) {
          return null;
        }
      }

      @Deprecated
      public String getPattern() {
        return null;
      }

      @Deprecated
      public void setPattern(String pattern) {
        // A null pattern is ignored and the current location is kept.
        if (pattern != null) this.location = new Location(pattern);
      }

      public boolean isRequest() {
        return request;
      }

      public void setRequest(boolean request) {
        this.request = request;
      }

      public boolean isResponse() {
        return response;
      }

      public void setResponse(boolean response) {
        this.response = response;
      }

      @Override
      public boolean isEnabled() {
        return enabled;
      }

      @Override
      public void setEnabled(boolean enabled) {
        this.enabled = enabled;
      }

      public String getScheme() {
        return scheme;
      }

      public void setScheme(String scheme) {
        this.scheme = scheme;
      }

      @Override
      public Location getLocation() {
        return location;
      }

      public void setLocation(Location location) {
        this.location = location;
      }
    }

    /**
     * The getter returns this list itself, so callers such as `selectLocation` change the
     * configuration in place.
     */
    private List<Breakpoint> breakpoints = new ArrayList<Breakpoint>();

    public List<Breakpoint> getBreakpoints() {
      return breakpoints;
    }

    public void setBreakpoints(List<Breakpoint> breakpoints) {
      this.breakpoints = breakpoints;
    }

    @Override
    public Collection<? extends LocationPattern> getUsedLocations() {
      return getBreakpoints();
    }

    /**
     * Adds a breakpoint with a null scheme that breaks on both request and response, but only when
     * no existing breakpoint matches. Selecting `/a` twice adds one entry; the second call returns
     * false.
     */
    public boolean selectLocation(Location location) {
      List<Breakpoint> breakpoints = getBreakpoints();
      if (!LocationMatcher.matches(location, breakpoints)) {
        Breakpoint breakpoint = new Breakpoint(location, null, true, true);
        breakpoints.add(breakpoint);
        return true;
      }
      return false;
    }

    public boolean deselectLocation(Location location) {
      List<Breakpoint> breakpoints = getBreakpoints();
      LocationPattern breakpoint;
      // Removes only the one match that `findMatch` returns, so a location covered by two
      // breakpoints needs two calls.
      if ((breakpoint = LocationMatcher.findMatch(location, breakpoints, true)) != null) {
        breakpoints.remove(breakpoint);
        return true;
      }
      return false;
    }
  }

  /**
   * Settings dialog content. It works on a copy of the breakpoints in `tableModel`:
   * `importConfiguration` loads the copy, `populate` writes the table rows back, and
   * `configurationUpdated` tells the tool to `update()`.
   */
  class MySettingsPanel extends EnabledToolSettingsPanel<BreakpointsConfiguration> {
    private final BreakpointsTableModel tableModel;
    final BreakpointsTool tool;

    MySettingsPanel(BreakpointsTool tool, String title) {
      super(title, CharlesContext.getInstance().getBundle().getString("tools.Breakpoints.blurb"));

      this.tool = tool;

      this.setHelp(ctx.getBundle().getString("tools.Breakpoints.help"));

      this.tableModel = new BreakpointsTableModel(this);
      TableHelper<BreakpointsConfiguration.Breakpoint> tableHelper = new TableHelper<BreakpointsConfiguration.Breakpoint>(new ObjectTableModel<BreakpointsConfiguration.Breakpoint>(tableModel));
      // The row editor's supplier builds a new `BreakpointFormPanel` for each edit, passing this
      // panel as both owner and parent component.
      tableHelper.setRowRemover(SettingsFormPanelTableRowEditor.create(() -> new BreakpointFormPanel(MySettingsPanel.this, MySettingsPanel.this)));
      tableHelper.addTo(this);
      pMode.addPanel(tableHelper);
    }

    @Override
    protected BreakpointsConfiguration getConfiguration() {
      return (BreakpointsConfiguration) tool.getConfiguration();
    }

    @Override
    protected BreakpointsConfiguration newConfiguration() {
      return new BreakpointsConfiguration();
    }

    @Override
    protected void configurationUpdated() {
      tool.update();
    }

    @Override
    protected void populate(BreakpointsConfiguration configuration) {
      configuration.setBreakpoints(tableModel.getRows());
    }

    @Override
    protected void importConfiguration(BreakpointsConfiguration configuration) {
      // Loads a copy made by `ObjectUtils.copy`, so the table model gets a separate list object
      // and editing the table never changes the live configuration until `populate`.
      tableModel.setRows(ObjectUtils.copy(configuration.getBreakpoints()));
    }

    /**
     * Edits one `Breakpoint`. `setValue` loads the fields, `preSave` checks them, and `save`
     * writes them back into the object given to `setValue`.
     */
    class BreakpointFormPanel extends AbstractSettingsFormPanel<BreakpointsConfiguration.Breakpoint> {
      /**
       * Package-private because `MethodPanel` reads this combo when building its panel.
       */
      final JComboBox<String> method;
      private final LocationPanel location;
      private final JCheckBox request;
      private final JCheckBox response;
      private BreakpointsConfiguration.Breakpoint value;
      final MySettingsPanel settingsPanel;

      BreakpointFormPanel(MySettingsPanel settingsPanel, Component parent) {
        super("Edit Breakpoint", parent);
        this.settingsPanel = settingsPanel;
        this.setHelp(ctx.getBundle().getString("tools.Breakpoints.editor.help"));

        this.method = new JComboBox<String>();
        // Editable, so a method not in the list can be typed; `getSelectedItem` then returns the
        // typed `String`.
        this.method.setEditable(true);
        // The null first entry matches a breakpoint whose scheme is null, so such a rule shows an
        // empty selection.
        this.method.addItem(null);
        this.method.addItem("GET");
        this.method.addItem("HEAD");
        this.method.addItem("POST");
        this.method.addItem("PUT");
        this.method.addItem("PATCH");
        this.method.addItem("DELETE");
        this.method.addItem("OPTIONS");
        this.method.addItem("CONNECT");
        this.method.addItem("TRACE");

        // `method` must already be set here, because `MethodPanel` adds `formPanel.method` when it
        // builds its panel.
        this.location = new MethodPanel(this);
        add(this.location.createComponent());

        this.request = new JCheckBox("Request");
        this.response = new JCheckBox("Response");
        add(request, "span,split 2");
        add(response);

        String blurb = ctx.getBundle().getString("tools.Breakpoints.editor.blurb");
        // The blurb row is added only when the bundle gives a non-empty string.
        if (blurb != null && blurb.length() > 0) {
          add(FormUtils.createBlurbLabel(blurb), "span,left,growx");
        }
      }

      @Override
      public void setValue(BreakpointsConfiguration.Breakpoint value) {
        this.value = value;
        this.location.setLocation(value.getLocation());
        this.request.setSelected(value.isRequest());
        this.response.setSelected(value.isResponse());
        this.method.setSelectedItem(value.getScheme());
      }

      @Override
      public BreakpointsConfiguration.Breakpoint getValue() {
        return value;
      }

      @Override
      public boolean preSave() throws SettingsException {
        // Rejects a rule with both boxes cleared before the superclass checks run; the exception
        // carries the message shown to the user.
        if (!request.isSelected() && !response.isSelected()) {
          throw new SettingsException("Please choose to break on the Request or Response or both.");
        }
        return super.preSave();
      }

      @Override
      public boolean save() {
        // Mutates the object from `setValue` in place and always returns true; the method combo's
        // selection, null included, becomes the scheme.
        value.setLocation(location.getLocation());
        value.setRequest(request.isSelected());
        value.setResponse(response.isSelected());
        value.setScheme((String) method.getSelectedItem());
        return true;
      }
    }
  }
}
