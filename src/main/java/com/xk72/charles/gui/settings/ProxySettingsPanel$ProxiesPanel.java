/*
 * Builds the proxies settings page: HTTP and SOCKS port fields with dynamic-port options, HTTP/2
 * and transparent proxying flags, and a list of ports for HTTP proxying over SOCKS. The
 * constructor copies the current ProxyConfiguration into the controls and then lays them out.
 * updateForm re-derives which controls are enabled and refreshes the port text from the proxy
 * manager's active ports. preSave rejects unparsable port text, and save writes every control back
 * to the configuration before handing off to ProxySettingsPanel.afterSave. The two initedStatic
 * flags carry state between loading and later updateForm calls.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.UIUtils;

import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ProxySettingsPanel$ProxiesPanel extends SettingsPanel {
    final JCheckBox enableSOCKSProxy = new JCheckBox("Enable SOCKS proxy");
    private final JCheckBox dynamicHTTPPort = new JCheckBox("Use a dynamic port");
    private final JCheckBox dynamicSOCKSPort = new JCheckBox("Use a dynamic port");
    private final JCheckBox socksTransparentHTTPProxying = new JCheckBox("Enable HTTP proxying over SOCKS");
    private final JCheckBox defaultSocksTransparentHTTPProxyPorts = new JCheckBox("Include default HTTP ports (80, 443, 8080, 8443)");
    private final JCheckBox transparentProxy = new JCheckBox("Enable transparent HTTP proxying");
    private final JCheckBox supportsH2 = new JCheckBox("Support HTTP/2");
    private final JTextField httpProxyPort = new JTextField(4);
    private final JTextField socksProxyPort = new JTextField(4);
    private final JTextField socksTransparentHTTPProxyPorts = new JTextField(20);
    /**
     * True while the HTTP port field shows a configured static port. When the flag is false and
     * the dynamic box is cleared, the next updatePortField call refills the field from
     * configuration. Once the flag is true, later calls leave whatever the user typed.
     */
    private boolean initedStaticHTTPPort;
    private boolean initedStaticSOCKSPort;
    final ProxySettingsPanel proxySettingsPanel;

    ProxySettingsPanel$ProxiesPanel(final ProxySettingsPanel panel) {
        super(CharlesContext.getInstance().getBundle().getString("settings.proxy.proxies.name"));
        this.proxySettingsPanel = panel;
        setHelp(CharlesContext.getInstance().getBundle().getString("settings.proxy.proxies.help"));

        // Loading runs before the parent is attached as an item listener, so the setSelected calls
        // made while loading do not notify the parent panel.
        loadFromConfiguration(ctx.getConfiguration().getProxyConfiguration());
        this.enableSOCKSProxy.addItemListener(panel);
        this.socksTransparentHTTPProxying.addItemListener(panel);

        JButton applyButton = new JButton("Restore Defaults");
        JButton httpProxyButton = new JButton("HTTP Proxy Mode");
        JButton socksProxyButton = new JButton("SOCKS Proxy Mode");
        applyButton.addActionListener(new RestoreDefaultsListener(this));
        httpProxyButton.addActionListener(new HttpProxyModeListener(this));
        socksProxyButton.addActionListener(new EnableSocksProxyListener(this));

        JPanel proxyBox = new JPanel(FormUtils.createFormLayout());
        UIUtils.setTitledBorder(proxyBox, "HTTP Proxy");
        // The "split 3" constraint puts the label, the port field and the dynamic checkbox in one
        // cell. "grow 0" keeps the label and the checkbox at their preferred width.
        proxyBox.add(new EnableAwareJLabel("Port:", this.httpProxyPort), "label, grow 0, split 3");
        proxyBox.add(this.httpProxyPort);
        proxyBox.add(this.dynamicHTTPPort, "grow 0");
        proxyBox.add(this.supportsH2, "grow 0, split 2");
        proxyBox.add(this.transparentProxy, "span");
        this.add(proxyBox);

        JPanel socksPanel = new JPanel(FormUtils.createFormLayout());
        UIUtils.setTitledBorder(socksPanel, "SOCKS Proxy");
        socksPanel.add(this.enableSOCKSProxy);
        socksPanel.add(new EnableAwareJLabel("Port:", this.socksProxyPort), "label, grow 0, split 3");
        socksPanel.add(this.socksProxyPort);
        socksPanel.add(this.dynamicSOCKSPort, "grow 0");
        socksPanel.add(this.socksTransparentHTTPProxying);
        socksPanel.add(this.defaultSocksTransparentHTTPProxyPorts, "gap i");
        socksPanel.add(new EnableAwareJLabel("Ports:", this.socksTransparentHTTPProxyPorts), "gap i, label, grow 0, split 2");
        socksPanel.add(this.socksTransparentHTTPProxyPorts);
        this.add(socksPanel);

        JPanel buttonsPanel = new JPanel(new MigLayout("center, ins 0"));
        // "wmin button" gives each of the three buttons at least the layout's standard button
        // width, so they line up evenly.
        buttonsPanel.add(applyButton, "grow 0, split 3, wmin button");
        buttonsPanel.add(httpProxyButton, "grow 0, wmin button");
        buttonsPanel.add(socksProxyButton, "grow 0, wmin button");
        this.add(buttonsPanel);
    }

    private void loadFromConfiguration(ProxyConfiguration configuration) {
        transparentProxy.setSelected(configuration.isTransparentProxy());
        supportsH2.setSelected(configuration.isSupportsH2());
        enableSOCKSProxy.setSelected(configuration.isEnableSOCKSProxy());
        initedStaticHTTPPort = initPortField(httpProxyPort, configuration.getPort(), ctx.getProxyManager().getActiveHTTPPort(),
                dynamicHTTPPort, configuration.isDynamicHTTPPort());
        initedStaticSOCKSPort = initPortField(socksProxyPort, configuration.getSOCKSPort(), ctx.getProxyManager().getActiveSOCKSPort(),
                dynamicSOCKSPort, configuration.isDynamicSOCKSPort());
        socksTransparentHTTPProxying.setSelected(configuration.isEnableSOCKSTransparentHTTPProxying());
        defaultSocksTransparentHTTPProxyPorts.setSelected(configuration.isDefaultSOCKSTransparentHTTPProxyPorts());
        // Rebuilds the editable port list: single ports first, then ranges as start-end, all
        // joined by ", ". For example, ports {80, 8080} and ranges {9000, 9010} give "80, 8080,
        // 9000-9010".
        StringBuilder ports = new StringBuilder();
        if (configuration.getSocksTransparentHTTPProxyPorts() != null) {
            for (int port : configuration.getSocksTransparentHTTPProxyPorts()) {
                if (ports.length() > 0)
                    ports.append(", ");
                ports.append(port);
            }
        }
        if (configuration.getSocksTransparentHTTPProxyPortRanges() != null) {
            int[] ranges = configuration.getSocksTransparentHTTPProxyPortRanges();
            // The ranges array holds flat start/end pairs, read as (i-1, i). If the array has an
            // odd length, its last element is never shown.
            for (int i = 1; i < ranges.length; i += 2) {
                if (ports.length() > 0)
                    ports.append(", ");
                ports.append(ranges[i - 1]).append("-").append(ranges[i]);
            }
        }
        socksTransparentHTTPProxyPorts.setText(ports.toString());
    }

    private static void selectHttpProxyMode(ProxySettingsPanel$AbstractIntegrationPanel panel) {
        panel.useHTTPProxy.setSelected(true);
        panel.useSOCKSProxy.setSelected(false);
    }

    /**
     * Switches an integration panel to SOCKS mode by checking its SOCKS option and unchecking its
     * HTTP option.
     */
    static void selectSocksProxyMode(ProxySettingsPanel$AbstractIntegrationPanel panel) {
        panel.useHTTPProxy.setSelected(false);
        panel.useSOCKSProxy.setSelected(true);
    }

    public void updateForm() {
        // A port field can be edited only while its dynamic box is cleared. Every SOCKS control
        // also needs SOCKS enabled, and the transparent-port controls further need HTTP proxying
        // over SOCKS to be checked.
        this.httpProxyPort.setEnabled(!this.dynamicHTTPPort.isSelected());
        this.dynamicSOCKSPort.setEnabled(this.enableSOCKSProxy.isSelected());
        this.socksProxyPort.setEnabled(this.enableSOCKSProxy.isSelected() && !this.dynamicSOCKSPort.isSelected());
        this.socksTransparentHTTPProxying.setEnabled(this.enableSOCKSProxy.isSelected());
        this.defaultSocksTransparentHTTPProxyPorts.setEnabled(this.enableSOCKSProxy.isSelected() && this.socksTransparentHTTPProxying.isSelected());
        this.socksTransparentHTTPProxyPorts.setEnabled(this.enableSOCKSProxy.isSelected() && this.socksTransparentHTTPProxying.isSelected());
        ProxyConfiguration configuration = ctx.getConfiguration().getProxyConfiguration();
        // This runs on every updateForm call, so while a dynamic box is checked the field keeps
        // following the port that is currently active.
        initedStaticHTTPPort = updatePortField(httpProxyPort, configuration.getPort(), ctx.getProxyManager().getActiveHTTPPort(), dynamicHTTPPort, initedStaticHTTPPort);
        initedStaticSOCKSPort = updatePortField(socksProxyPort, configuration.getSOCKSPort(), ctx.getProxyManager().getActiveSOCKSPort(), dynamicSOCKSPort, initedStaticSOCKSPort);
    }

    /**
     * Checks the dynamic box and registers the parent as its action listener. It then fills the
     * field and reports whether a static value was written. When the port is dynamic, the field
     * gets the active port, or keeps its text if the active port is -1. Otherwise it gets the
     * configured port.
     */
    private boolean initPortField(JTextField portField, int port, int activePort, JCheckBox dynamicCheckBox, boolean isDynamic) {
        dynamicCheckBox.setSelected(isDynamic);
        dynamicCheckBox.addActionListener(proxySettingsPanel);
        if (isDynamic) {
            if (activePort != -1) {
                portField.setText(activePort + "");
            }
            return false;
        } else {
            portField.setText(port + "");
            return true;
        }
    }

    /**
     * Shared by the HTTP and SOCKS fields despite its parameter names. Trace: the field shows
     * active port 53214, the flag is false, the dynamic box is cleared and the configured port is
     * 8888. The field becomes "8888" and the call returns true. Later calls return true without
     * touching the text, so user edits stay.
     */
    private static boolean updatePortField(JTextField httpProxyPort, int port, int activePort, JCheckBox dynamicHTTPPort, boolean initialisedStaticPort) {
        if (dynamicHTTPPort.isSelected()) {
            if (activePort != -1) {
                httpProxyPort.setText(activePort + "");
            }
            return false;
        } else {
            if (!initialisedStaticPort) {
                httpProxyPort.setText(port + "");
                return true;
            }
            return true;
        }
    }

    @Override
    public boolean preSave() throws SettingsException {
        // do some error checking
        prefToInt("HTTP Proxy Port", this.httpProxyPort.getText());
        prefToInt("SOCKS Proxy Port", this.socksProxyPort.getText());
        // The parse result is thrown away here; only its NumberFormatException matters. save
        // parses the same text again.
        try {
            parsePorts(this.socksTransparentHTTPProxyPorts.getText());
        } catch (NumberFormatException e) {
            // The message from Integer.parseInt names the bad token, for example: For input
            // string: "80a".
            throw new SettingsException("SOCKS Transparent HTTP proxying ports", "Please check the list of ports, one of them is invalid:\n" + e.getMessage());
        }
        return true;
    }

    @Override
    public boolean save() {
        ProxyConfiguration configuration = ctx.getConfiguration().getProxyConfiguration();
        configuration.setTransparentProxy(this.transparentProxy.isSelected());
        configuration.setSupportsH2(this.supportsH2.isSelected());
        configuration.setEnableSOCKSProxy(this.enableSOCKSProxy.isSelected());
        configuration.setDynamicHTTPPort(this.dynamicHTTPPort.isSelected());
        configuration.setDynamicSOCKSPort(this.dynamicSOCKSPort.isSelected());
        configuration.setPort(prefToIntSafe(this.httpProxyPort.getText()));
        configuration.setSOCKSPort(prefToIntSafe(this.socksProxyPort.getText()));
        configuration.setEnableSOCKSTransparentHTTPProxying(this.socksTransparentHTTPProxying.isSelected());
        configuration.setDefaultSOCKSTransparentHTTPProxyPorts(this.defaultSocksTransparentHTTPProxyPorts.isSelected());
        // ports[0] holds the single ports and ports[1] holds flat, ordered start/end pairs.
        int[][] ports = parsePorts(this.socksTransparentHTTPProxyPorts.getText());
        configuration.setSocksTransparentHTTPProxyPorts(ports[0]);
        configuration.setSocksTransparentHTTPProxyPortRanges(ports[1]);
        return ProxySettingsPanel.afterSave();
    }

    private static int[][] parsePorts(String portsStr) {
        // Whitespace around a dash is removed first, so "9000 - 9010" survives splitting as the
        // one token "9000-9010". The text is then split on commas and whitespace. For example,
        // "80, 443 10-5" yields ports [80, 443] and ranges [5, 10]. Empty text gives two empty
        // arrays.
        StringTokenizer tokenizer = new StringTokenizer(portsStr.replaceAll("\\s*\\-\\s*", "-"), ", \t\r\n");
        int[] ports = new int[tokenizer.countTokens()];
        int i = 0;
        // Each token could be a range, which needs two slots, so this array is twice the token
        // count.
        int[] portRanges = new int[ports.length << 1];
        int j = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int dashPos = token.indexOf('-');
            // For a token such as "1-2-3", the part after the first dash is "2-3", and a token
            // such as "-5" leaves an empty start. Both make parseInt throw NumberFormatException.
            if (dashPos < 0) {
                ports[i++] = Integer.parseInt(token);
            } else {
                int start = Integer.parseInt(token.substring(0, dashPos));
                int end = Integer.parseInt(token.substring(dashPos + 1));
                // A reversed range is stored in ascending order, so "10-5" is saved as 5, 10.
                portRanges[j++] = Math.min(start, end);
                portRanges[j++] = Math.max(start, end);
            }
        }
        // Both arrays are trimmed to the slots that were actually filled.
        return new int[][]{Arrays.copyOf(ports, i), Arrays.copyOf(portRanges, j)};
    }
}
