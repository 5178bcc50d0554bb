/*
 * Builds the Proxy menu from several groups separated by separators. It adds toggles for
 * recording, SSL proxying, throttling and breakpoints, links to settings dialogs, proxy tool
 * entries, checkboxes for the system proxies this machine supports, and settings items backed by
 * custom button models. Most toggles get one listener that changes state when the item is chosen
 * and another, registered with the state's owner, that carries later changes back to the item. The
 * static error helper is shared with the Windows and Firefox checkbox listeners.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.firefox.FirefoxProxy;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.tools.CharlesGUITool;
import com.xk72.charles.gui.tools.ToolCheckBoxMenuItem;
import com.xk72.charles.gui.tools.breakpoints.IBreakpointsTool;
import com.xk72.charles.macos.MacProxySettings;
import com.xk72.charles.tools.spi.lib.CharlesTool;
import com.xk72.charles.windows.WindowsProxyManager;

import java.awt.Toolkit;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class ProxyMenu extends JMenu {

	/**
	 * Called when enabling a system proxy reports failure.
	 */
	public static void showInactiveProxyServersError() {
		CharlesContext.getInstance().error("One or more of the required proxy servers are not currently active. Please check the Proxy Settings.");
	}

	public ProxyMenu(String name, CharlesFrame frame) {
		super(name);

		CharlesContext context = CharlesContext.getInstance();
        CharlesFrame charlesFrame = frame;

		// start recording ************************************************************************
		JMenuItem startRecordingItem = new JMenuItem("Start Recording");
		// Starts disabled; SessionSelectionListener, registered on the frame below, enables it
		// once a session frame is selected while no recording is under way.
		startRecordingItem.setEnabled(false);
		startRecordingItem.setMnemonic('r');
		startRecordingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		startRecordingItem.addActionListener(new RecordingToggleListener(frame));
		charlesFrame.addPropertyChangeListener(new SessionSelectionListener(startRecordingItem));
        CharlesContext.getInstance().getProxyManager().addRecordingListener(new RecordingStateListener(startRecordingItem, charlesFrame));
		add(startRecordingItem);

		// start SSL proxying ************************************************************************
		ProxyConfiguration proxyConfiguration = context.getConfiguration().getProxyConfiguration();
		// The label reflects the setting at build time, e.g. with decryptSSL true it reads "Stop
		// SSL Proxying"; later "decryptSSL" changes reach the item through
		// SslProxyingToggleListener.
		JMenuItem startSSLProxyingItem = new JMenuItem(proxyConfiguration.isDecryptSSL() ? "Stop SSL Proxying" : "Start SSL Proxying");
		startSSLProxyingItem.setMnemonic('p');
		// This shortcut and the SSL settings item's shortcut below use the same key and differ
		// only by the Shift mask.
		startSSLProxyingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		startSSLProxyingItem.addActionListener(new SslProxyingActionListener(proxyConfiguration, context));
		proxyConfiguration.addPropertyChangeListener("decryptSSL", new SslProxyingToggleListener(startSSLProxyingItem));
		add(startSSLProxyingItem);

		// throttling *****************************************************************************
		JMenuItem startThrottlingItem = new JMenuItem("Start Throttling");
		startThrottlingItem.setMnemonic('t');
		startThrottlingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		startThrottlingItem.addActionListener(new ThrottlingToggleListener(context));
		context.getProxyManager().addPropertyListener("throttling", new ThrottlingStateListener(startThrottlingItem));
		add(startThrottlingItem);

		// breakpoints ****************************************************************************
		IBreakpointsTool breakpointsTool = context.getTool(IBreakpointsTool.class);
		// The label is picked from the tool's state at build time, like the SSL item's.
		JMenuItem startBreakpointsItem = new JMenuItem(breakpointsTool.isActive() ? "Disable Breakpoints" : "Enable Breakpoints");
		startBreakpointsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		startBreakpointsItem.addActionListener(new BreakpointsToggleListener(breakpointsTool));
		breakpointsTool.addToolListener(new BreakpointsToolListener(startBreakpointsItem));
		add(startBreakpointsItem);
		addSeparator();

 		add(frame.recordingSettingsAction);

		Action sslSettingsAction = frame.sslSettingsAction;
		JMenuItem menuItem = add(sslSettingsAction);
		// add(Action) returns the item it created, which lets the accelerator be attached after
		// adding.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));

 		menuItem = add(new ProxyMenuClosure10(this, "Throttle Settings…", frame));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));

        addProxyTools(context);

 		addSeparator();

		// Each system proxy checkbox appears only where its manager reports support, and its
		// initial tick mirrors the current proxy state.
		if (WindowsProxyManager.isSupported()) {
			JCheckBoxMenuItem checkBoxItem = new JCheckBoxMenuItem("Windows Proxy");
			checkBoxItem.setSelected(WindowsProxyManager.isEnabled());
			checkBoxItem.setMnemonic('w');
			checkBoxItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));

			WindowsProxyItemListener proxyItemListener = new WindowsProxyItemListener();
			checkBoxItem.addItemListener(proxyItemListener);
			// The property listener gets this same item listener instance so it can detach exactly
			// that one while syncing.
			WindowsProxyManager.addListener(new WindowsProxyPropertyListener(checkBoxItem, proxyItemListener));
			add(checkBoxItem);
		}

		if (MacProxySettings.isSupported()) {
			JCheckBoxMenuItem macProxyCheckboxItem = new JCheckBoxMenuItem("macOS Proxy");
			macProxyCheckboxItem.setSelected(MacProxySettings.getInstance().isProxyEnabled());
			macProxyCheckboxItem.setMnemonic('m');
			macProxyCheckboxItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
			ProxyToggleListener macProxyToggleListener = new ProxyToggleListener();
			macProxyCheckboxItem.addItemListener(macProxyToggleListener);
			MacProxySettings.getInstance().addProxyListener(new MacProxyPropertyListener(macProxyCheckboxItem, macProxyToggleListener));
			add(macProxyCheckboxItem);
		}

        // Firefox proxy ************************************************************************
		if (FirefoxProxy.hasExtensionProfiles()) {
			JCheckBoxMenuItem firefoxProxyCheckboxItem = new JCheckBoxMenuItem("Mozilla Firefox Proxy");
			firefoxProxyCheckboxItem.setSelected(FirefoxProxy.isEnabled());
			firefoxProxyCheckboxItem.setMnemonic('f');
			firefoxProxyCheckboxItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
			ItemListener firefoxProxyToggleListener = new FirefoxProxyItemListener();
			firefoxProxyCheckboxItem.addItemListener(firefoxProxyToggleListener);
			FirefoxProxy.addEnabledListener(new FirefoxProxyPropertyListener(firefoxProxyCheckboxItem, firefoxProxyToggleListener));
			add(firefoxProxyCheckboxItem);
		}

        addSeparator();

		add(frame.proxySettingsAction);
		add(frame.dnsSettingsAction);
		add(frame.accessControlSettingsAction);
		JCheckBoxMenuItem menuItem2 = new JCheckBoxMenuItem(frame.externalProxySettingsAction);
		// Replaces the default toggle model of the checkbox built from the action; each of the
		// three closures below is given this menu and the context.
		menuItem2.setModel(new ProxyMenuClosure2(this, context));
		add(menuItem2);
		JCheckBoxMenuItem menuItedemHelper = new JCheckBoxMenuItem(frame.externalDnsResolverSettingsAction);
		menuItedemHelper.setModel(new ProxyMenuClosure3(this, context));
		add(menuItedemHelper);
		JCheckBoxMenuItem menuItem3 = new JCheckBoxMenuItem(frame.remoteControlSettingsAction);
		menuItem3.setModel(new ProxyMenuClosure(this, context));
		add(menuItem3);
	}

	/**
	 * Walks the context's proxy tools in order. A null entry becomes a separator, a breakpoints
	 * tool becomes a plain item with its action and accelerator followed by a separator, a
	 * CharlesGUITool becomes a ToolCheckBoxMenuItem, and any other tool is skipped.
	 */
	private void addProxyTools(CharlesContext context) {
		for (CharlesTool tool : context.getProxyTools()) {
			CharlesTool proxyTool = tool;

			if (proxyTool == null) {
				this.addSeparator();
			} else if (proxyTool instanceof IBreakpointsTool) {
				JMenuItem breakpointsTool = new JMenuItem(((IBreakpointsTool)proxyTool).getAction());
                breakpointsTool.setAccelerator(((IBreakpointsTool)proxyTool).getAccelerator());
				((JMenu) this).add(breakpointsTool);
				((JMenu) this).addSeparator();
			} else if (proxyTool instanceof CharlesGUITool) {
				JCheckBoxMenuItem menuItem5 = new ToolCheckBoxMenuItem((CharlesGUITool)proxyTool, true);
				((JMenu) this).add(menuItem5);
			}
		}
	}
}
