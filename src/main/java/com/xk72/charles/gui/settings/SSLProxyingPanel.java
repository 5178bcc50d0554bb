/*
 * Settings tab for SSL proxying: a decryption toggle plus include and exclude tables of host and
 * port patterns, both filled from the proxy configuration at construction. save copies the toggle
 * and both tables back into the configuration and then asks the proxy manager to reconfigure.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.helper.LocationsTableHelper;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.tools.ToolEnablePanel;
import com.xk72.charles.gui.utils.FormUtils;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SSLProxyingPanel extends SettingsPanel {

	private final ToolEnablePanel modePanel;
	private final LocationsTableHelper locations;
	private final LocationsTableHelper exclude;

	SSLProxyingPanel() {
		super(CharlesContext.getInstance().getBundle().getString("settings.proxy.ssl.name"));
		setHelp(ctx.getBundle().getString("settings.proxy.ssl.help"));

		final ProxyConfiguration config = ctx.getConfiguration().getProxyConfiguration();

		modePanel = new ToolEnablePanel("SSL Proxying", 1);

		// Two columns with wrapping; the labels are added first, include then exclude, and the
		// tables follow in the same order, with the second row growing to fill.
		JPanel configPanel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[][]", "[][fill,grow]"));
		locations = new LocationsTableHelper(config.getSSLLocations().getLocationPatterns(), LocationsTableHelper.Mode.HOST_PORT);
		exclude = new LocationsTableHelper(config.getSSLExcludeLocations().getLocationPatterns(), LocationsTableHelper.Mode.HOST_PORT);
		configPanel.add(new JLabel("Include"));
		configPanel.add(new JLabel("Exclude"));
		locations.addTo(configPanel);
		exclude.addTo(configPanel);
		// Both tables and the whole config panel are registered with modePanel, tying them to the
		// SSL Proxying toggle.
		modePanel.bindTo(locations);
		modePanel.bindTo(exclude);
		modePanel.bindComponent(configPanel);

		configure(config);

		add(FormUtils.wrappedTextArea(ctx.getBundle().getString("settings.proxy.ssl.blurb")));
		add(modePanel.getPanel());
		add(configPanel, "grow, push");
	}

	void configure(ProxyConfiguration config) {
		modePanel.setEnableChecked(config.isDecryptSSL());
	}

	@Override
	public boolean save() {
		final ProxyConfiguration config = ctx.getConfiguration().getProxyConfiguration();
		config.setDecryptSSL(modePanel.isEnableChecked());
		config.setSSLLocations(new LocationPatternConfiguration(locations.getModel().getRows()));
		config.setSSLExcludeLocations(new LocationPatternConfiguration(exclude.getModel().getRows()));
		// Runs after all three values are written, so the reconfiguration sees the new settings.
		CharlesContext.getInstance().getProxyManager().reconfigure();
		return true;
	}

	public void updateForm() {
	}
}
