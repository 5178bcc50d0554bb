/*
 * Settings page with a single check box for preferring IPv6 addresses on dual-stack hosts. Its
 * hooks return the live or a fresh DNS configuration and copy the box state in or out of it. After
 * an update, the proxy manager is asked to refresh its DNS handling.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.DNSConfiguration;

import javax.swing.JCheckBox;

public class DNSSettingsPanel
extends AbstractImportExportSettingsPanel<DNSConfiguration> {
    private final JCheckBox preferIPv6addresses = new JCheckBox("Prefer IPv6 addresses when connecting to dual-stack hosts");

    public DNSSettingsPanel() {
        super("DNS");
        this.add(this.preferIPv6addresses, "gapy u");
    }

    @Override
    protected DNSConfiguration getConfiguration() {
        return this.ctx.getConfiguration().getDNSConfiguration();
    }

    @Override
    protected DNSConfiguration newConfiguration() {
        return new DNSConfiguration();
    }

    @Override
    protected void getPanelConfiguration(DNSConfiguration configuration) {
        configuration.setPreferIPv6addresses(this.preferIPv6addresses.isSelected());
    }

    @Override
    protected void setPanelConfiguration(DNSConfiguration configuration) {
        this.preferIPv6addresses.setSelected(configuration.isPreferIPv6addresses());
    }

    @Override
    protected void configurationUpdated() {
        // Without this call the proxy manager would not be asked to refresh after the new
        // preference is stored.
        this.ctx.getProxyManager().updateDNS();
    }
}
