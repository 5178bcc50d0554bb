/*
 * Builds the Help menu as a fixed list of Swing actions, all added in the constructor, with some
 * items chosen by two checks made at that moment. Registration state picks either the
 * registered-user items or the register and purchase items, and AMFRPC.isEnabled picks either two
 * extra certificate installers or the frame's about action. Because these choices are made only
 * once, a change of registration needs the frame to rebuild the menu. Most actions hand off to the
 * CharlesContext singleton, LicenseValidator, BrowserLauncher or the SSL manager, and
 * getProxyAddress supplies the address shown in the mobile-device certificate instructions.
 */
package com.xk72.charles.gui.menus;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.LicenseValidator;
import com.xk72.charles.UpdateChecker;
import com.xk72.charles.desktop.BrowserLauncher;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.HelpJDialog;
import com.xk72.charles.gui.actions.CharlesShowDialogAction;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.NetworkAddressInfo;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.network.NetworkHostComparator;
import com.xk72.charles.ssl.IosSimulatorCertificateInstaller;
import com.xk72.proxy.ssl.SSLContextFactory;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.violetlib.vaquaclient.JTableWithMargins;

public class HelpMenu extends JMenu {
    static final Logger logger = LoggerFactory.getLogger(HelpMenu.class.getName());

    /**
     * Items are added in display order, with separators between the licensing, version and
     * network, SSL, and general groups; frame is the parent of message dialogs and is the object
     * asked to rebuild the menu.
     */
    public HelpMenu(final String title, final CharlesFrame frame) {
        super(title);

        // licensing
        if (LicenseValidator.isRegistered()) {
            // The registered name is read once here, so the label keeps that name until the menu
            // is rebuilt.
            add(new AbstractAction("Registered to " + LicenseValidator.getRegisteredName()) {
                public void actionPerformed(final ActionEvent e) {
                    ExtendedJOptionPane.showMessage(
                            frame,
                            "Thank you for registering Charles. We really appreciate it.\n\n" +
                                    "Please visit https://www.vendor.example/ for more information\n" +
                                    "on Charles or if you need to purchase additional licenses.",
                            "Register Charles",
                            JOptionPane.INFORMATION_MESSAGE
                    );
                }
            });

            add(new AbstractAction("Unregister Charles\u2026") {
                public void actionPerformed(final ActionEvent e) {
                    int result = ExtendedJOptionPane.showConfirm(
                            frame,
                            "Are you sure you want to remove your registation information\n" +
                                    "from this installation of Charles?",
                            "Unregister Charles",
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    // The dialog offers OK and Cancel, and JOptionPane.OK_OPTION and YES_OPTION
                    // are both 0, so this test matches OK.
                    if (result == JOptionPane.YES_OPTION) {
                        final CharlesContext context = CharlesContext.getInstance();
                        // The stored name and key are set to null in the registration
                        // configuration first, and then the validator's own registration state is
                        // cleared.
                        context.getConfiguration().getRegistrationConfiguration().setName(null);
                        context.getConfiguration().getRegistrationConfiguration().setKey(null);

                        LicenseValidator.clearRegistration();
                        // The menu's items were chosen from isRegistered() when it was built, so
                        // it must be rebuilt to show the register and purchase items instead.
                        frame.recreateHelpMenu();
                    }
                }
            });
        } else {
            // Unregistered installs get a register item plus the shared static purchaseAction.
            add(new HelpMenuClosure4(this, "Register Charles\u2026", frame));
            add(purchaseAction);
        }

        // version
        addSeparator();
        add(new AbstractAction("About Java") {
            public void actionPerformed(final ActionEvent e) {
                // Uses standard system properties to show two lines, the runtime vendor and
                // version, then the VM vendor, name and version.
                ExtendedJOptionPane.showMessage(
                        frame,
                        System.getProperty("java.vendor") + " " + System.getProperty("java.version") + "\n" +
                                System.getProperty("java.vm.vendor") + " " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version"),
                        "Java Version", JOptionPane.INFORMATION_MESSAGE);
            }
        });

        // local IP address
        add(new CharlesShowDialogAction("Local IP Address") {
            public Window createDialog(final ActionEvent e) {
                try {
                    // Collections.sort sorts this list in place, so the returned list must be
                    // modifiable; the table model below reads this same sorted list by row index.
                    final List<NetworkAddressInfo> list = NetworkAddressInfo.listAddresses();
                    Collections.sort(list, new NetworkHostComparator());

                    final JTable table;
                    table = new JTableWithMargins(new AbstractTableModel() {
                        public int getColumnCount() {
                            return 2; // INTERFACE, ADDRESS
                        }

                        public int getRowCount() {
                            return list.size();
                        }

                        // The table asks only for columns below getColumnCount, so only 0 and 1
                        // reach this switch; null covers any other index.
                        public String getColumnName(final int column) {
                            switch (column) {
                                case 0: {
                                    return "Network Interface";
                                }
                                case 1: {
                                    return "IP Address";
                                }
                            }
                            return null;
                        }

                        public Class<?> getColumnClass(final int column) {
                            return String.class;
                        }

                        public Object getValueAt(final int rowIndex, final int columnIndex) {
                            // Row i is the i-th address after sorting; column 0 gives the
                            // interface display name and column 1 the textual address, for example
                            // 192.168.1.20.
                            final NetworkAddressInfo information = list.get(rowIndex);
                            switch (columnIndex) {
                                case 0: {
                                    return information.getNetworkInterface().getDisplayName();
                                }
                                case 1: {
                                    return information.getAddress().getHostAddress();
                                }
                            }
                            return null;
                        }
                    });
                    // Columns are sized to their content before the table's preferred width is
                    // read for the text panel below.
                    TableUtils.sizeColumnsToContent(table);
                    TableUtils.styleTable(table);
                    table.setColumnSelectionAllowed(true);

                    JPanel messagePanel = new JPanel();
                    messagePanel.setLayout(FormUtils.createLayout(null, null, false, false));
                    // The explanatory text is wrapped to the table's preferred width, so the text
                    // and the table line up.
                    messagePanel.add(FormUtils.createTextPanel(
                            "The available local network interfaces and their IP addresses are listed below.  Excluded from this list are any loopback or link local addresses.",
                            table.getPreferredSize().width));
                    final JScrollPane scrollPane = new JScrollPane(table);
                    // Keeps the scroll pane's natural width but fixes its height at 200 pixels, so
                    // a long list of interfaces scrolls instead of growing the dialog.
                    final Dimension prefSize = scrollPane.getPreferredSize();
                    prefSize.height = 200;
                    scrollPane.setPreferredSize(prefSize);
                    messagePanel.add(scrollPane, "push");

                    // The second argument makes the dialog modal.
                    return new InformationJDialog("Local IP Addresses", true, messagePanel);
                } catch (SocketException e1) {
                    // If the interfaces can't be listed, no dialog is built and null is returned.
                    return null;
                }
            }
        });
        addSeparator();

        // ssl proxying
        final JMenu m;
        // Submenu m holds every certificate item that follows, up to the general help group.
        UIUtils.styleMenu(m = new JMenu("SSL Proxying"));
        add(m);
        m.add(new AbstractAction("Charles Root Certificate Help") {
            public void actionPerformed(final ActionEvent e) {
                final HelpJDialog dialog = new HelpJDialog(CharlesFrame.getMainFrame(), "Charles Root Certificate Help");
                // The help body is the resource bundle entry under the key "ssl.help".
                dialog.setBody(CharlesContext.getInstance().getBundle().getString("ssl.help"));
                dialog.setVisible(true);
            }
        });
        m.addSeparator();
        m.add(new AbstractAction("Install Charles Root Certificate") {
            public void actionPerformed(final ActionEvent e) {
                final File file = CharlesContext.getInstance().getSSLManager().getRootCertificateCerFile();
                // An existing certificate file is opened with the desktop's handler for it; a
                // missing file is reported through the context's error method instead.
                if (file.exists()) {
                    BrowserLauncher.openFile(file);
                } else {
                    CharlesContext.getInstance().error("Couldn't find certificate file.");
                }
            }
        });
        // This is the same test as the one before the about action at the end, so these two
        // installers and the about item never appear together.
        if (AMFRPC.isEnabled()) {
            m.add(new AbstractAction("Install Charles Root Certificate in iOS Simulators") {
                public void actionPerformed(final ActionEvent e) {
                    IosSimulatorCertificateInstaller.install();
                }
            });
            m.add(new AbstractAction("Install Charles Root Certificate in Java VMs") {
                public void actionPerformed(final ActionEvent e) {
                    // The script path is built from the charles.home system property; if the file
                    // is missing or not executable, only a log warning is written and nothing is
                    // shown to the user.
                    final File file = new File(System.getProperty("charles.home") + "/Resources/add-to-java-cacerts.command");
                    if (!file.exists() || !file.canExecute()) {
                        logger.warn("Script not found or not executable: " + file.getAbsolutePath());
                        return;
                    }

                    BrowserLauncher.openFile(file);
                }
            });
        }
        m.add(new AbstractAction("Install Charles Root Certificate on a Mobile Device or Remote Browser") {
            public void actionPerformed(final ActionEvent e) {
                CharlesContext.getInstance().info(
                        "Configure your device to use Charles as its HTTP proxy on " + getProxyAddress() + ", then browse to cert.vendor.example/ssl to download and install the certificate.\n\n" +
                                "Note that on iOS 10 and later you must then go into Settings > General > About > Certificate Trust Settings and enable the Charles certificate to be trusted.");
            }
        });
        m.add(new SaveSSLCACertificateAction());
        m.addSeparator();
        m.add(new ExportSSLCACertificateAction());
        m.add(new AbstractAction("View Generated SSL Certificates Keystore Password") {
            public void actionPerformed(final ActionEvent e) {
                // The derived password is passed as the input dialog's initial value, so it
                // appears in an editable field; the value the dialog returns is ignored.
                JOptionPane.showInputDialog(
                        frame,
                        "The password used on the keystore files Charles creates when it generates SSL certificates is:",
                        SSLContextFactory.getDerivedPasswordString()
                );
            }
        });

        m.addSeparator();
        m.add(new AbstractAction("Reset Charles Root Certificate\u2026") {
            public void actionPerformed(final ActionEvent e) {
                // Returns early only when options() yields NO_OPTION; any other result goes on to
                // reset the root certificate.
                if (CharlesContext.getInstance().options(
                        "Reset Charles Root Certificate",
                        "Are you sure you want to reset the Charles Root Certificate for this installation of Charles?\nEach installation of Charles generates its own unique Charles Root Certificate. If you reset, you will need to install and trust this Charles installation’s new Charles Root Certificate on macOS and your devices.",
                        "Reset Charles Root Certificate",
                        JOptionPane.YES_NO_OPTION,
                        new String[]{"Reset", "Cancel"},
                        "Cancel"
                ) == JOptionPane.NO_OPTION) return;
                CharlesContext.getInstance().getSSLManager().resetCertificate();
            }
        });

        // general help
        addSeparator();

        add(new AbstractAction("Check for Updates") {
            public void actionPerformed(final ActionEvent e) {
                UpdateChecker.checkForUpdates(true);
            }
        });
        add(new AbstractAction("Visit Website") {
            public void actionPerformed(final ActionEvent e) {
                BrowserLauncher.openUrl("https://www.vendor.example/");
            }
        });

        // The about action is added only when AMFRPC.isEnabled() is false.
        if (!AMFRPC.isEnabled()) {
            add(frame.aboutCharlesAction);
        }
    }

    static String getProxyAddress() {
        try {
            final List<NetworkAddressInfo> list = NetworkAddressInfo.listAddresses();
            Collections.sort(list, new NetworkHostComparator());
            // An empty list leaves info null, which falls through to the port-only form, just as a
            // SocketException does.
            NetworkAddressInfo info = list.isEmpty() ? null : list.get(0);
            if (info != null) {
                return info.getAddress().getHostAddress() + ":" + CharlesContext.getInstance().getProxyManager().getPort();
            }
        } catch (SocketException e) {
            // fall back to reporting only the port
        }
        // Port-only fallback, for example "port 8888".
        return "port " + CharlesContext.getInstance().getProxyManager().getPort();
    }

    /**
     * Being static, this one action instance is shared by every HelpMenu and by any other code
     * that adds it.
     */
    public static Action purchaseAction = new AbstractAction("Purchase License\u2026") {
        public void actionPerformed(final ActionEvent e) {
            BrowserLauncher.openUrl("https://www.vendor.example/buy/");
        }
    };
}
