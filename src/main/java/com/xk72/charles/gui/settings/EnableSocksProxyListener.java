/*
 * Action listener that ticks the enableSOCKSProxy box of the given
 * ProxySettingsPanel$ProxiesPanel, then passes its this$0 object's httpProxyMode, httpsProxyMode
 * and otherProxyMode, in that order, to the static selectSocksProxyMode.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableSocksProxyListener implements ActionListener {
	private ProxySettingsPanel$ProxiesPanel panel;

	EnableSocksProxyListener(ProxySettingsPanel$ProxiesPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		panel.enableSOCKSProxy.setSelected(true);
		ProxySettingsPanel$ProxiesPanel.selectSocksProxyMode(panel.this$0.httpProxyMode);
		ProxySettingsPanel$ProxiesPanel.selectSocksProxyMode(panel.this$0.httpsProxyMode);
		ProxySettingsPanel$ProxiesPanel.selectSocksProxyMode(panel.this$0.otherProxyMode);
	}
}
