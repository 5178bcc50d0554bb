/*
 * Runs a PortForwarder from a PortForwardingConfiguration and supplies a settings panel for
 * editing its rules. activate stores the desired state in the configuration, calls update and
 * saves the configuration. update compares that stored flag with the forwarder's running state: it
 * unbinds a running forwarder and then either restarts it or leaves it stopped. The settings panel
 * moves rules between the configuration and a table model, and edits each row in a form whose
 * preSave checks the text before save writes it into the row.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.helper.TableHelper;
import com.xk72.charles.gui.settings.AbstractImportExportSettingsPanel;
import com.xk72.charles.gui.settings.AbstractSettingsFormPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.table.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.table.ObjectTableModel;
import com.xk72.charles.gui.tools.ToolEnablePanel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.tools.lib.SettingsPanelTool;
import com.xk72.util.ObjectUtils;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortForwardingTool extends SettingsPanelTool
{
  private static final Logger logger = LoggerFactory.getLogger(PortForwardingTool.class);

  /**
   * columnNames, columnClasses and the switch in getValueAt all use the same index order, so
   * adding or moving a column means changing all three together.
   */
  static final String[] columnNames = { "Type", "Start Port", "End Port", "Remote Host", "Remote Port" };
  static final Class<?>[] columnClasses = { String.class, Integer.class, Integer.class, String.class, Integer.class };

  /**
   * isActive reports this forwarder's running state, which is separate from the configuration's
   * active flag.
   */
  private final PortForwarder forwarder = new PortForwarder(this);

  public PortForwardingTool()
  {
    super(CharlesContext.getInstance().getBundle().getString("tools.PortForwarding.name"));
  }

  @Override
  public boolean isActive()
  {
    return forwarder.isActive();
  }

  @Override
  public boolean isSupportsActivate()
  {
    return true;
  }

  @Override
  public boolean isActivatable()
  {
    PortForwardingConfiguration config = (PortForwardingConfiguration)getConfiguration();
    // Activation is offered only when at least one rule exists.
    return !config.getPortForwardings().isEmpty();
  }

  @Override
  public void activate(boolean activate)
  {
    PortForwardingConfiguration config = (PortForwardingConfiguration)getConfiguration();

    // Nothing happens when the state is unchanged, so a repeated activate(true) neither restarts
    // the forwarder nor saves the configuration again.
    if (config.isActive() != activate)
    {
      // The flag must be set before update, because update reads it to choose between starting and
      // stopping.
      config.setActive(activate);
      update();
      context.saveConfig();
    }
  }

  @Override
  public void update()
  {
    PortForwardingConfiguration config = (PortForwardingConfiguration)getConfiguration();

    if (config.isActive())
    {
      if (isActive())
      {
        try
        {
          // A failed unbind is only logged, and the forwarder is still started afterwards.
          forwarder.unbind();
        }
        catch (IOException e)
        {
          logger.warn(e.toString(), e);
        }

        try
        {
          // The thread pauses for one second between unbinding and starting again; an interrupt
          // ends the pause early and the restart goes ahead.
          Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
          // do nothing
        }
      }
      // start runs whether or not a forwarder was already running; afterStart follows it every
      // time.
      forwarder.start();
      afterStart();
    }
    else
    {
      if (isActive())
      {
        try
        {
          forwarder.unbind();
        }
        catch (IOException e)
        {
          logger.warn(e.toString(), e);
        }
      }
      // afterStop runs even when the forwarder was not running.
      afterStop();
    }
  }

  @Override
  public Class<? extends Configuration> getConfigurationClass()
  {
    return PortForwardingConfiguration.class;
  }

  @Override
  public SettingsPanel getSettingsPanel()
  {
    return new MySettingsPanel(this, getName());
  }

  @Override
  public boolean hasSettingsPanel()
  {
    return true;
  }

  public class MySettingsPanel extends AbstractImportExportSettingsPanel<PortForwardingConfiguration>
  {
    final PortForwardingTool tool;
    private final ToolEnablePanel enablePanel;
    private final PortForwardingTableModel tableModel;

    public MySettingsPanel(PortForwardingTool tool, String title)
    {
      super(title);
      this.tool = tool;
      setHelp(ctx.getBundle().getString("tools.PortForwarding.help"));

      enablePanel = new ToolEnablePanel(getTitle(), SwingConstants.VERTICAL);

      tableModel = new PortForwardingTableModel(this);

      TableHelper<PortForwarding> tableHelper = new TableHelper<PortForwarding>(new ObjectTableModel<PortForwarding>(tableModel));
      // The supplier builds a new form panel each time the row editor opens, with this settings
      // panel as its parent component.
      tableHelper.setRowEditor(SettingsFormPanelTableRowEditor.create(() -> new PortForwardingFormPanel(this, MySettingsPanel.this)));

      add(FormUtils.createDescription(ctx.getBundle().getString("tools.PortForwarding.blurb")));
      add(enablePanel.getPanel());

      tableHelper.addTo(this);

      enablePanel.bindTo(tableHelper);
    }

    @Override
    protected PortForwardingConfiguration getConfiguration()
    {
      return (PortForwardingConfiguration)tool.getConfiguration();
    }

    @Override
    protected PortForwardingConfiguration newConfiguration()
    {
      return new PortForwardingConfiguration();
    }

    @Override
    protected void getPanelConfiguration(PortForwardingConfiguration config)
    {
      // The enable checkbox becomes the configuration's active flag, and the table's rows become
      // its rule list.
      config.setActive(enablePanel.isEnableChecked());
      config.setPortForwardings(tableModel.getRows());
    }

    @Override
    protected void setPanelConfiguration(PortForwardingConfiguration config)
    {
      enablePanel.setEnableChecked(config.isActive());
      // The table receives the result of ObjectUtils.copy rather than the configuration's own
      // list.
      tableModel.setRows(ObjectUtils.copy(config.getPortForwardings()));
    }

    @Override
    protected void configurationUpdated()
    {
      // After the configuration changes, update restarts or stops the forwarder according to the
      // new active flag.
      tool.update();
    }

    class PortForwardingFormPanel extends AbstractSettingsFormPanel<PortForwarding>
    {
      final MySettingsPanel settingsPanel;

      private final JComboBox<String> type = new JComboBox<String>();
      final JTextField sourceAddress;
      private final JTextField sourcePort;
      private final JTextField endPort;
      private final JTextField destHost;
      private final JTextField destPort;
      final JCheckBox sourceAddressEnabled;

      /**
       * The row being edited: setValue stores it, save changes it in place, and getValue returns
       * that same object.
       */
      private PortForwarding portForwarding;

      PortForwardingFormPanel(MySettingsPanel settingsPanel, Component parent)
      {
        super("Edit Port Forwarding", parent);
        this.settingsPanel = settingsPanel;

        type.addItem("TCP");
        type.addItem("UDP");

        sourcePort = new JTextField(6);
        endPort = new JTextField(6);
        destPort = new JTextField(6);
        destHost = new JTextField(20);
        sourceAddressEnabled = new JCheckBox("Listen on a specific address:");
        sourceAddress = new JTextField(20);
        // The local address field starts disabled; the checkbox carries a
        // SourceAddressToggleListener bound to this form.
        sourceAddress.setEnabled(false);
        sourceAddressEnabled.addItemListener(new SourceAddressToggleListener(this));

        JPanel panel = new JPanel(FormUtils.createFormLayout());

        panel.add(new JLabel("Protocol:"));
        panel.add(type, "grow 0");
        panel.add(new JLabel("Start port:"));
        panel.add(sourcePort, "split 3");
        panel.add(new JLabel("End port:"), "label");
        panel.add(endPort);
        panel.add(new JLabel("Remote host:"));
        panel.add(destHost);
        panel.add(new JLabel("Remote port:"));
        panel.add(destPort, "grow 0");
        panel.add(sourceAddressEnabled, "skip");
        panel.add(new EnableAwareJLabel("Local address:", sourceAddress), "gapx indent");
        panel.add(sourceAddress);

        add(panel);

        setHelp(ctx.getBundle().getString("tools.PortForwarding.editor.help"));
      }

      @Override
      public void setValue(PortForwarding portForwarding)
      {
        this.portForwarding = portForwarding;
        type.setSelectedItem(portForwarding.getType());
        // A null port shows as an empty field.
        sourcePort.setText(portForwarding.getSourcePort() != null ? portForwarding.getSourcePort().toString() : null);
        endPort.setText(portForwarding.getEndPort() != null ? portForwarding.getEndPort().toString() : null);
        destHost.setText(portForwarding.getDestHost());
        destPort.setText(portForwarding.getDestPort() != null ? portForwarding.getDestPort().toString() : null);
        sourceAddress.setText(portForwarding.getSourceAddress());
        // The checkbox is ticked only when the rule has a source address.
        sourceAddressEnabled.setSelected(portForwarding.getSourceAddress() != null);
      }

      @Override
      public PortForwarding getValue()
      {
        return portForwarding;
      }

      @Override
      public boolean preSave() throws SettingsException
      {
        try
        {
          // The start port must parse as an int; empty text fails with the NumberFormatException
          // message. No range is checked, so 70000 passes.
          Integer.parseInt(sourcePort.getText());
        }
        catch (Exception e)
        {
          throw new SettingsException("Start Port", e.getMessage());
        }

        // The end port is optional: empty text skips the check, and any other text must parse.
        if (endPort.getText().length() > 0)
        {
          try
          {
            Integer.parseInt(endPort.getText());
          }
          catch (Exception e)
          {
            throw new SettingsException("End Port", e.getMessage());
          }
        }

        // The remote host is only checked for being non-empty.
        if (destHost.getText().length() == 0)
        {
          throw new SettingsException("Remote Host", "A remote host is required");
        }

        try
        {
          Integer.parseInt(destPort.getText());
        }
        catch (Exception e)
        {
          throw new SettingsException("Remote Port", e.getMessage());
        }

        // The superclass's result is returned only after every field check has passed.
        return super.preSave();
      }

      @Override
      public boolean save()
      {
        portForwarding.setType((String)type.getSelectedItem());
        // save depends on preSave having passed, because Integer.valueOf throws on text that does
        // not parse.
        portForwarding.setSourcePort(Integer.valueOf(sourcePort.getText()));
        if (endPort.getText().length() > 0)
        {
          portForwarding.setEndPort(Integer.valueOf(endPort.getText()));
        }
        else
        {
          // Clearing the end port field removes the range, so the rule covers the start port
          // alone.
          portForwarding.setEndPort(null);
        }
        portForwarding.setDestHost(destHost.getText());
        portForwarding.setDestPort(Integer.valueOf(destPort.getText()));

        // A source address is kept only when the checkbox is ticked and the text is non-empty; a
        // ticked but blank field stores null.
        String sourceAddress = null;
        if (sourceAddressEnabled.isSelected())
        {
          sourceAddress = this.sourceAddress.getText();
        }
        if (sourceAddress != null && sourceAddress.length() > 0)
        {
          portForwarding.setSourceAddress(sourceAddress);
        }
        else
        {
          portForwarding.setSourceAddress(null);
        }

        return true;
      }
    }

    class PortForwardingTableModel extends AbstractRowsTableModel<PortForwarding>
    {
      final MySettingsPanel settingsPanel;

      PortForwardingTableModel(MySettingsPanel settingsPanel)
      {
        super();
        this.settingsPanel = settingsPanel;
      }

      @Override
      public int getColumnCount()
      {
        return columnNames.length;
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex)
      {
        // rows is the list held by AbstractRowsTableModel, and rowIndex must fall inside it.
        PortForwarding pf = rows.get(rowIndex);

        switch (columnIndex)
        {
          case 0:
            return pf.getType();
          case 1:
            return pf.getSourcePort();
          case 2:
            return pf.getEndPort();
          case 3:
            return pf.getDestHost();
          case 4:
            return pf.getDestPort();
        }

        // Column indexes outside 0 to 4 yield null.
        return null;
      }

      @Override
      public Class<?> getColumnClass(int column)
      {
        return columnClasses[column];
      }

      @Override
      public String getColumnName(int column)
      {
        return columnNames[column];
      }

      @Override
      public PortForwarding newRow()
      {
        // New rows start as enabled TCP rules with no ports or hosts; the form then fills them in.
        return new PortForwarding();
      }
    }
  }
}
