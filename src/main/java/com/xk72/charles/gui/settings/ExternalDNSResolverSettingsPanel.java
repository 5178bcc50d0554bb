/*
 * Settings page for an external DNS resolver: an enable mode, a resolver address and a table of
 * host locations it applies to. The hooks copy the enabled flag, the selected-locations flag, the
 * address and the location patterns between the form and an ExternalDNSResolverConfiguration.
 * configurationUpdated tells the proxy manager to refresh the resolver. preSave adds one rule on
 * top of the parent's checks: an enabled resolver needs an address.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ExternalDNSResolverConfiguration;
import com.xk72.charles.gui.helper.LocationsTableHelper;
import com.xk72.charles.gui.helper.LocationsTableHelper$Mode;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.tools.ToolEnablePanel;
import com.xk72.common.net.LocationPattern;
import com.xk72.util.StringUtil;

import java.util.ArrayList;

import javax.swing.JTextField;

public class ExternalDNSResolverSettingsPanel
extends AbstractImportExportSettingsPanel<ExternalDNSResolverConfiguration> {
    /**
     * Supplies the enable and selected-only states that are saved with the configuration.
     */
    private final ToolEnablePanel mode;
    private final JTextField externalResolverAddress = new JTextField();
    private final LocationsTableHelper helper;

    public ExternalDNSResolverSettingsPanel() {
        super("External DNS Resolver");
        this.mode = new ToolEnablePanel(this.getTitle(), 2, "hosts");
        this.add(this.mode.getPanel());
        this.add(new EnableAwareJLabel("External Resolver Address:", this.externalResolverAddress), "label, grow 0, split 2");
        this.add(this.externalResolverAddress);
        this.mode.bindComponent(this.externalResolverAddress);
        // Starts with an empty list. setPanelConfiguration later replaces the rows with copies
        // from the configuration.
        this.helper = new LocationsTableHelper(new ArrayList(), LocationsTableHelper$Mode.HOST);
        this.helper.setTableHeight(100);
        this.mode.bindTo(this.helper);
        this.helper.addTo(this);
    }

    @Override
    protected ExternalDNSResolverConfiguration getConfiguration() {
        return this.ctx.getConfiguration().getExternalDNSResolverConfiguration();
    }

    @Override
    protected ExternalDNSResolverConfiguration newConfiguration() {
        return new ExternalDNSResolverConfiguration();
    }

    @Override
    protected void getPanelConfiguration(ExternalDNSResolverConfiguration configuration) {
        configuration.setEnabled(this.mode.isEnableChecked());
        configuration.setSelectedLocations(this.mode.isSelectedOnlyChecked());
        configuration.setExternalResolverAddress(this.externalResolverAddress.getText());
        // The table's rows are passed straight into the configuration being filled.
        configuration.getLocations().setLocationPatterns(this.helper.getTableModel().getRows());
    }

    @Override
    protected void setPanelConfiguration(ExternalDNSResolverConfiguration configuration) {
        this.mode.setEnableChecked(configuration.isEnabled());
        this.mode.setSelectedOnlyChecked(configuration.isSelectedLocations());
        this.externalResolverAddress.setText(configuration.getExternalResolverAddress());
        // Each pattern is cloned so that edits in the table do not change the stored configuration
        // before it is saved.
        ArrayList<LocationPattern> arrayList = new ArrayList<LocationPattern>();
        for (LocationPattern locationPattern : configuration.getLocations().getLocationPatterns()) {
            arrayList.add((LocationPattern)locationPattern.clone());
        }
        this.helper.getTableModel().setRows(arrayList);
    }

    @Override
    protected void configurationUpdated() {
        this.ctx.getProxyManager().updateExternalDNSResolver();
    }

    @Override
    public boolean preSave() throws SettingsException {
        // A false result from the parent stops validation here, before the address check.
        if (!super.preSave()) {
            return false;
        }
        // An enabled resolver with an address of only spaces fails. A disabled resolver passes
        // even with an empty address.
        if (this.mode.isEnableChecked() && StringUtil.isBlank(this.externalResolverAddress.getText())) {
            throw new SettingsException("The External Resolver Address must be specified in order to enable the External DNS Resolver");
        }
        return true;
    }
}
