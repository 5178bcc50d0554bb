/*
 * Installs a tray icon with a popup menu into the system tray and removes it again. install builds
 * the menu once, giving each checkbox an item listener and a listener on the matching setting. It
 * keeps the tray icon and the frame listeners in the static holder, which uninstall, isInstalled
 * and showMessage read. getIcon, loadIcon and iconPath pick the tray image from the recording and
 * throttling flags and the measured icon size.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.gui.tools.breakpoints.IBreakpointsTool;
import com.xk72.charles.gui.utils.NamedResource;
import com.xk72.charles.macos.MacProxySettings;
import com.xk72.charles.macos.MenuLabelRegistration;
import com.xk72.charles.mozilla.MozillaProxySettings;
import com.xk72.charles.windows.WindowsManager;
import com.xk72.charles.windows.WindowsProxyManager;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SystemTrayIcon {
    /**
     * Non-null exactly while a tray icon is installed; it keeps the pieces that uninstall must
     * detach from the frame and from the macOS settings.
     */
    private static volatile TrayMenuHolder holder;
    private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.gui.TrayIconUtils");

    /**
     * Width of the tray icon as measured during install; it stays 0 until then, and 0 selects the
     * unsized image folder.
     */
    private int iconSize;
    /**
     * Flags that choose the image; they are package-private, so other classes in this package can
     * read and set them.
     */
    boolean recording;
    boolean throttling;

    private SystemTrayIcon() {
    }

    public static void install(CharlesFrame chartlesFrame) {
        // Does nothing when a holder already exists or the platform offers no system tray.
        if (holder == null && SystemTray.isSupported()) {
            CharlesContext instance = CharlesContext.getInstance();
            BringToFrontAction bringToFrontAction = new BringToFrontAction(chartlesFrame);
            try {
                PopupMenu popupMenu = new PopupMenu();
                MenuItem menuItem = new MenuItem();
                menuItem.addActionListener(new VisibilityActionListener(chartlesFrame, bringToFrontAction));
                // The first item toggles the frame's visibility. Its label starts as "Hide" when
                // the frame is showing and not iconified, and the window, component and macOS
                // listeners below are each given this item.
                if (chartlesFrame.isShowing() && chartlesFrame.getState() == 0) {
                    menuItem.setLabel("Hide Charles");
                } else {
                    menuItem.setLabel("Show Charles");
                }
                MenuLabelWindowListener windowListener = new MenuLabelWindowListener(menuItem);
                chartlesFrame.addWindowListener(windowListener);
                VisibilityLabelAdapter componentListener = new VisibilityLabelAdapter(menuItem);
                chartlesFrame.addComponentListener(componentListener);
                MenuLabelRegistration macListener;
                // Null where macOS proxy settings are unsupported; uninstall removes it only in
                // the supported case.
                macListener = (MacProxySettings.isSupported() ? MacProxySettings.getInstance().addMenuLabelUpdater(new TrayMenuLabelUpdater(menuItem)) : null);
                popupMenu.add(menuItem);
                popupMenu.addSeparator();
                SystemTrayIcon systemTrayIcon = new SystemTrayIcon();
                systemTrayIcon.recording = instance.getProxyManager().getRecordingSession() != null;
                systemTrayIcon.throttling = instance.getProxyManager().isRunning();
                // Sizing takes two passes: the image loaded while iconSize is still 0 is wrapped
                // in a throwaway TrayIcon to read the tray's icon width, and the real icon is then
                // loaded again for that width.
                Image icon = systemTrayIcon.getIcon();
                systemTrayIcon.iconSize = new TrayIcon(icon).getSize().width;
                TrayIcon trayIcon = new TrayIcon(systemTrayIcon.getIcon());
                trayIcon.setImageAutoSize(true);
                trayIcon.setToolTip("Charles Web Debugging Proxy");
                trayIcon.addActionListener(bringToFrontAction);
                CheckboxMenuItem item = new CheckboxMenuItem("Recording");
                item.addItemListener(new RecordingToggleListener(instance, item, chartlesFrame));
                popupMenu.add(item);
                CheckboxMenuItem item2 = new CheckboxMenuItem("Throttling");
                item2.addItemListener(new ProxyToggleListener(instance, item2));
                popupMenu.add(item2);
                instance.getProxyManager().addListener("recordingSession", new RecordingSessionListener(item, systemTrayIcon, trayIcon));
                instance.getProxyManager().addListener("throttling", new ThrottlingPropertyListener(item2, systemTrayIcon, trayIcon));
                IBreakpointsTool breakpointsTool = instance.getTool(IBreakpointsTool.class);
                CheckboxMenuItem menuItem2 = new CheckboxMenuItem("Breakpoints");
                menuItem2.addItemListener(new BreakpointsToggleListener2(breakpointsTool, menuItem2));
                menuItem2.setState(breakpointsTool.isActive());
                popupMenu.add(menuItem2);
                breakpointsTool.addToolListener(new CheckboxToolListener(menuItem2));
                popupMenu.addSeparator();
                // Records whether any platform-specific proxy item was added, so the closing
                // separator is added only then and two separators never sit together.
                boolean separatorNeeded = false;
                if (WindowsProxyManager.isSupported()) {
                    CheckboxMenuItem item3 = new CheckboxMenuItem("Windows Proxy");
                    item3.setState(WindowsProxyManager.isEnabled());
                    item3.addItemListener(new StateToggleListener(item3));
                    WindowsProxyManager.addListener(new EnabledStateListener(item3));
                    popupMenu.add(item3);
                    separatorNeeded = true;
                }
                if (MacProxySettings.isSupported()) {
                    CheckboxMenuItem item4 = new CheckboxMenuItem("macOS Proxy");
                    item4.setState(MacProxySettings.getInstance().isEnabled());
                    item4.addItemListener(new MacProxyToggleItemListener(item4));
                    MacProxySettings.getInstance().addEnabledListener(new ProxyEnabledMenuListener(item4));
                    popupMenu.add(item4);
                    separatorNeeded = true;
                }
                if (MozillaProxySettings.hasExtensionProfiles()) {
                    CheckboxMenuItem item5 = new CheckboxMenuItem("Mozilla Firefox Proxy");
                    item5.setState(MozillaProxySettings.isEnabled());
                    item5.addItemListener(new ProxyToggleItemListener(item5));
                    MozillaProxySettings.addEnabledListener(new FirefoxProxyStateListener(item5));
                    popupMenu.add(item5);
                    separatorNeeded = true;
                }
                if (separatorNeeded) {
                    popupMenu.addSeparator();
                }
                ExternalProxyConfiguration externalProxyConfiguration = CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration();
                CheckboxMenuItem item6 = new CheckboxMenuItem("External Proxy Servers");
                item6.setState(externalProxyConfiguration.isEnabled());
                item6.addItemListener(new ExternalProxyToggleListener(externalProxyConfiguration));
                externalProxyConfiguration.addPropertyChangeListener(new CheckboxStateSyncListener(item6));
                popupMenu.add(item6);
                popupMenu.addSeparator();
                // The exit item reuses the frame's quit action; its wording depends on whether
                // macOS proxy settings are supported.
                MenuItem menuItem3 = new MenuItem(MacProxySettings.isSupported() ? "Quit Charles" : "Exit Charles");
                menuItem3.addActionListener(chartlesFrame.quitAction);
                popupMenu.add(menuItem3);
                trayIcon.setPopupMenu(popupMenu);
                SystemTray.getSystemTray().add(trayIcon);
                // Set last, after the tray has accepted the icon, so an AWTException from add
                // leaves holder null.
                holder = new TrayMenuHolder(trayIcon, windowListener, componentListener, macListener);
            } catch (AWTException aWTException) {
                logger.warn(aWTException.toString(), aWTException);
            }
        }
    }

    /**
     * Loads the image for the current flags at iconSize. If none exists for that size, it falls
     * back to the unsized image and scales it to iconSize wide, doubled on HiDPI displays, with
     * the -1 height keeping the aspect ratio. A measured size of 22 is used unscaled. With
     * iconSize 0 the unsized image is returned as it is, even when it is null.
     */
    final Image getIcon() {
        Image loadImage = loadIcon(this.recording, this.throttling, this.iconSize);

        if (loadImage == null && this.iconSize != 0) {
            loadImage = loadIcon(this.recording, this.throttling, 0);
            if (loadImage != null && this.iconSize != 0 && 22 != this.iconSize) {
                loadImage = loadImage.getScaledInstance(NamedResource.isHiDpi() ? this.iconSize << 1 : this.iconSize, -1, 4);
            }
        }

        return loadImage;
    }

    /**
     * Tries the platform-specific path first and, if no image loads, the generic one.
     */
    private static Image loadIcon(boolean b, boolean b2, int i) {
        Image loadImage = NamedResource.loadImage(iconPath(b, b2, i, true));
        if (loadImage != null) {
            return loadImage;
        }
        return NamedResource.loadImage(iconPath(b, b2, i, false));
    }

    /**
     * Builds the path from the flags, the size folder suffix and an optional "win" infix, which is
     * added only when b3 is true and WindowsManager reports it is loaded. For example, recording
     * without throttling at size 16 with the infix gives "icons/menubarwin16/recording.png", and
     * neither flag at size 0 without it gives "icons/menubar/recording_off.png".
     */
    private static String iconPath(boolean b, boolean b2, int i, boolean b3) {
        StringBuilder append = new StringBuilder();
        append.append(i != 0 ? "" + i : "");
        String string = b3 ? (WindowsManager.isCharlesLoaded() ? "win" : "") : "";
        if (b) {
            if (b2) {
                return "icons/menubar" + string + append + "/recording_throttling.png";
            } else {
                return "icons/menubar" + string + append + "/recording.png";
            }
        } else if (b2) {
            return "icons/menubar" + string + append + "/recording_off_throttling.png";
        } else {
            return "icons/menubar" + string + append + "/recording_off.png";
        }
    }

    /**
     * Removes the tray icon and detaches the frame and macOS listeners recorded by install, then
     * clears holder so isInstalled reports false. Does nothing when no icon is installed.
     */
    public static void uninstall(CharlesFrame charlesFrame) {
        if (holder != null) {
            SystemTray.getSystemTray().remove(holder.trayIcon);
            charlesFrame.removeWindowListener(holder.windowListener);
            charlesFrame.removeComponentListener(holder.componentListener);
            if (MacProxySettings.isSupported()) {
                MacProxySettings.getInstance().removeMenuLabelUpdater(holder.menuLabelRegistration);
            }
            holder = null;
        }
    }

    public static boolean isInstalled() {
        if (holder != null) {
            return true;
        }
        return false;
    }

    /**
     * Shows a warning balloon with the title and message only while the icon is installed and
     * macOS proxy settings are unsupported; otherwise nothing is shown.
     */
    public static void showMessage(String title, String message) {
        TrayIcon.MessageType warning = TrayIcon.MessageType.WARNING;
        final String b = message;
        final String b2 = title;
        if (holder != null && !MacProxySettings.isSupported()) {
            holder.trayIcon.displayMessage(b2, b, warning);
        }
    }
}
