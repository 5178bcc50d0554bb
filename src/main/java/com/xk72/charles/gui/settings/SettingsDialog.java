/*
 * Hosts one or more SettingsPanel instances in a resizable dialog, either directly or as tabs,
 * with Cancel, optional Apply, Done, Help and Import/Export buttons. Showing the dialog runs each
 * panel's init, then packs and positions it. Saving runs preSave on every panel before any panel's
 * save, then optionally persists the application configuration, notifies change listeners and
 * records the outcome. A small state machine guarded by actionMutex lets showAndWait block until
 * the dialog leaves the OPEN state and report whether it ended SAVED. SubSettingsDialog is a
 * document-modal variant that skips writing the configuration and keeps a listener on its owner
 * window while shown.
 */
package com.xk72.charles.gui.settings;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.PackAwareJDialog;
import com.xk72.charles.gui.utils.FileChooserUtils;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.lib.ExtensionFileFilter;
import com.xk72.util.XmlSerializer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsDialog extends PackAwareJDialog {

    private static final Logger log = LoggerFactory.getLogger(SettingsDialog.class);

    /**
     * Monitor for reading and changing state; setState notifies on it so threads blocked in
     * showAndWait re-check the state.
     */
    private final Object actionMutex = new Object();
    /**
     * Lifecycle of one showing: set to OPEN when shown, then CLOSED on hide, CANCELLED on cancel
     * or SAVED after a successful save.
     */
    private SettingsDialogState state = SettingsDialogState.CLOSED;
    /**
     * Fixed at construction; tab order matches this array, which getCurrentPanel relies on to map
     * the selected tab index back to a panel.
     */
    private final SettingsPanel[] panels;
    /**
     * When true, a successful save also persists the global configuration through CharlesContext;
     * SubSettingsDialog turns it off.
     */
    private boolean saveConfig = true;
    private boolean showApply;

    private JTabbedPane tabPane;

    private EventListenerList listeners;

    private String saveLabel = "Done";
    private String cancelLabel = "Cancel";
    private JButton saveButton;
    private JButton cancelButton;

    public SettingsDialog(@Nullable Frame frame, SettingsPanel settingsPanel) {
        this(frame, settingsPanel.getTitle(), new SettingsPanel[]{settingsPanel});
    }

    public SettingsDialog(@Nullable Frame frame, String title, SettingsPanel settingsPanel) {
        this(frame, title, new SettingsPanel[]{settingsPanel});
    }

    public SettingsDialog(@Nullable Dialog dialog, SettingsPanel settingsPanel) {
        this(dialog, settingsPanel.getTitle(), new SettingsPanel[]{settingsPanel});
    }

    public SettingsDialog(@Nullable Dialog dialog, String title, SettingsPanel settingsPanel) {
        this(dialog, title, new SettingsPanel[]{settingsPanel});
    }

    /**
     * Both full constructors install the restricted focus policy before buildUI so the new
     * components fall under it; buildUI throws IllegalArgumentException if the array is null or
     * empty.
     */
    public SettingsDialog(@Nullable Dialog dialog, String title, SettingsPanel[] settingsPanels) {
        super(dialog, title);
        panels = settingsPanels;
        setFocusTraversalPolicy(new MyFocusTraversalPolicy());
        buildUI();
    }

    public SettingsDialog(@Nullable Frame frame, String title, SettingsPanel[] settingsPanels) {
        super(frame, title);
        panels = settingsPanels;
        setFocusTraversalPolicy(new MyFocusTraversalPolicy());
        buildUI();
    }

    @Override
    public void setVisible(boolean visible) {
        // Initialisation only runs on the hidden-to-visible transition, so a repeated
        // setVisible(true) does not re-run panel init or re-pack.
        if (visible && !super.isVisible()) {
            for (SettingsPanel panel : panels) {
                panel.init();
            }
            pack();
            // Pinning the minimum size to the packed preferred size stops the resizable dialog
            // from being shrunk below its laid-out contents.
            setMinimumSize(getPreferredSize());
            setLocationRelativeTo(getOwner());
            setState(SettingsDialogState.OPEN);
        } else if (!visible && state == SettingsDialogState.OPEN) {
            setState(SettingsDialogState.CLOSED);
        }
        // The state is updated before the superclass call because, for a modal dialog,
        // super.setVisible(true) blocks until the dialog is hidden.
        super.setVisible(visible);
    }

    @Override
    protected void packed() {
        setLocationRelativeTo(getOwner());
    }

    public String getSaveLabel() {
        return saveLabel;
    }

    /**
     * Updates the live button too when the UI already exists, so the label can be changed before
     * or after construction.
     */
    public void setSaveLabel(String saveLabel) {
        this.saveLabel = saveLabel;
        if (saveButton != null) {
            saveButton.setText(saveLabel);
        }
    }

    public String getCancelLabel() {
        return cancelLabel;
    }

    public void setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
        if (cancelButton != null) {
            cancelButton.setText(cancelLabel);
        }
    }

    /**
     * Shows the dialog and blocks until it is no longer open.
     * Returns true if the settings were saved.
     */
    public boolean showAndWait() {
        // For a modal dialog this call returns only once the dialog is hidden; the wait loop then
        // covers the non-modal case, where the caller must block until a save, cancel or close
        // changes the state.
        setVisible(true);
        synchronized (actionMutex) {
            while (state == SettingsDialogState.OPEN) {
                try {
                    actionMutex.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early and the result reflects whatever state
                    // holds at that moment.
                    break;
                }
            }
            return state == SettingsDialogState.SAVED;
        }
    }

    private void setState(SettingsDialogState newState) {
        synchronized (actionMutex) {
            // Repeated transitions to the same state are ignored so waiters are only woken by a
            // real change.
            if (state != newState) {
                state = newState;
                actionMutex.notifyAll();
            }
        }
    }

    /**
     * The listener list is created lazily; fireChangeEvent does nothing while it is still null.
     */
    public synchronized void addChangeListener(ChangeListener listener) {
        if (listeners == null) {
            listeners = new EventListenerList();
        }
        listeners.add(ChangeListener.class, listener);
    }

    public synchronized void removeChangeListener(ChangeListener listener) {
        if (listeners != null) {
            listeners.remove(ChangeListener.class, listener);
        }
    }

    private void buildUI() {
        getContentPane().setLayout(FormUtils.createDialogLayout());
        // A dialog without panels is rejected here, which also guarantees panels[0] exists for
        // getCurrentPanel.
        if (panels == null || panels.length == 0) {
            throw new IllegalArgumentException("SettingsDialog must have at least one panel");
        }

        // A single panel is shown without tabs inside a zero-inset wrapper; several panels each
        // get a tab labelled with the panel title.
        if (panels.length == 1) {
            JPanel p = new JPanel(new MigLayout("wrap, fill, ins 0"));
            UIUtils.prepareContainer();
            p.add(panels[0], "push, grow");
            getContentPane().add(p, "push, grow");
        } else {
            tabPane = new JTabbedPane();
            UIUtils.prepareContainer();
            for (SettingsPanel panel : panels) {
                JPanel p = new JPanel(new MigLayout("wrap, fill"));
                p.add(panel, "push, grow");
                tabPane.add(panel.getTitle(), p);
            }
            getContentPane().add(tabPane, "push, grow");
        }

        // The MigLayout tags cancel, apply, ok and help let the layout order these buttons by
        // platform convention rather than by insertion order.
        JPanel buttons = new JPanel(new MigLayout("fillx,ins 0", "[]", "[]"));
        UIUtils.prepareContainer();

        cancelButton = new JButton(cancelLabel);
        cancelButton.setRequestFocusEnabled(true);
        cancelButton.addActionListener(new SettingsUpdateListener(this));
        buttons.add(cancelButton, "tag cancel,split");

        if (showApply) {
            JButton applyButton = new JButton("Apply");
            applyButton.setRequestFocusEnabled(true);
            applyButton.addActionListener(new SettingsSaveListener(this));
            buttons.add(applyButton, "tag apply");
        }

        saveButton = new JButton(saveLabel);
        saveButton.setRequestFocusEnabled(true);
        // Making Done the default button means pressing Enter triggers save-and-close.
        getRootPane().setDefaultButton(saveButton);
        saveButton.addActionListener(new SettingsSaveAndCloseListener(this));
        buttons.add(saveButton, "tag ok");

        JButton helpButton = new JButton("Help");
        helpButton.putClientProperty("Quaqua.Button.style", "help");
        helpButton.putClientProperty("JButton.buttonType", "help");
        helpButton.addActionListener(new HelpButtonListener(this));
        if (tabPane != null) {
            tabPane.addChangeListener(new SettingsButtonToggler(this, helpButton));
        }
        // Help starts enabled only when the initially shown panel has help text; with tabs, the
        // registered listener reacts to tab changes.
        helpButton.setEnabled(getCurrentPanel().getHelp() != null);
        buttons.add(helpButton, "tag help, hidemode 3");

        JButton importButton = new JButton("Import");
        JButton exportButton = new JButton("Export");
        importButton.addActionListener(new SettingsDialogClosure7(this));

        exportButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SettingsPanel cp = getCurrentPanel();
                if (cp instanceof ImportExportPanel) {
                    JFileChooser jfc = createXmlFileChooser();
                    jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    // The suggested file name comes from the panel title, e.g. a panel titled
                    // "Proxy" proposes "Proxy.xml".
                    jfc.setSelectedFile(new File(cp.getTitle() + ".xml"));
                    if (jfc.showSaveDialog(SettingsDialog.this) == JFileChooser.APPROVE_OPTION) {
                        File file = jfc.getSelectedFile();
                        // A name typed without the extension is completed, so "proxy" in some
                        // folder becomes "proxy.xml" in that same folder.
                        if (!file.getName().endsWith(".xml")) {
                            file = new File(file.getParentFile(), file.getName() + ".xml");
                        }
                        // The boolean result is not checked; a write failure is only logged by
                        // writeConfigFile.
                        writeConfigFile(((ImportExportPanel) cp).getExportConfiguration(), file);
                    }
                }
            }
        });

        JPanel iep = new EnableAwareJPanel(new MigLayout("fill,ins 0", "[center]"));
        iep.add(importButton, "split,wmin button");
        iep.add(exportButton, "wmin button");
        if (tabPane != null) {
            tabPane.addChangeListener(new ImportExportVisibilityListener(this, iep));
        }
        // Import/Export is shown only for panels that implement ImportExportPanel; hidemode 3
        // removes the hidden panel from the layout entirely.
        iep.setVisible(getCurrentPanel() instanceof ImportExportPanel);
        buttons.add(iep, "hidemode 3");

        getContentPane().add(buttons, "gaptop u");

        if (AMFRPC.isMac()) {
            // On macOS the menu shortcut plus W closes the dialog, matching Escape below; both map
            // to the same close action.
            getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), "close");
        }
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "close");
        getRootPane().getActionMap().put("close", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Closing by keyboard goes through cancel, so the dialog ends in the CANCELLED
                // state and nothing is saved.
                cancel();
            }
        });
        getRootPane().setFocusable(true);

        getRootPane().putClientProperty("Aqua.windowStyle", "transparentTitleBar");

        setResizable(true);
    }

    final SettingsPanel getCurrentPanel() {
        // With tabs, the selected tab index indexes panels directly because tabs were added in
        // array order; without tabs the single panel is current.
        return tabPane != null ? panels[tabPane.getSelectedIndex()] : panels[0];
    }

    /**
     * The chooser offers an .xml filter described with this dialog's title, e.g. a dialog titled
     * "Rewrite" shows "Rewrite XML Files".
     */
    final JFileChooser createXmlFileChooser() {
        JFileChooser jfc = FileChooserUtils.createFileChooser();
        ExtensionFileFilter filter = new ExtensionFileFilter();
        filter.addExtension("xml");
        filter.setDescription(getTitle() + " XML Files");
        jfc.addChoosableFileFilter(filter);
        return jfc;
    }

    /**
     * Any exception while reading is logged at warn level and turned into a null result.
     */
    private static Object readConfigFile(File file) {
        try {
            return XmlSerializer.readXml(file);
        } catch (Exception e) {
            log.warn(e.toString(), e);
            return null;
        }
    }

    /**
     * Returns false instead of propagating when serialization fails, after logging the exception.
     */
    static boolean writeConfigFile(Configuration value, File file) {
        try {
            XmlSerializer.writeXml(file, value);
            return true;
        } catch (Exception e) {
            log.warn(e.toString(), e);
            return false;
        }
    }

    /**
     * Validation is all-or-nothing across panels: every preSave must pass before any panel's save
     * runs. The save phase itself stops at the first panel returning false, leaving earlier panels
     * already saved. When close is true the dialog is cancelled before listeners are notified, and
     * the state then moves on to SAVED. Any RuntimeException aborts, is logged and shown in an
     * error dialog, and the method returns false.
     */
    protected boolean save(boolean close) {
        try {
            for (SettingsPanel panel : panels) {
                try {
                    if (!panel.preSave()) {
                        return false;
                    }
                } catch (SettingsException se) {
                    String field = se.getField();
                    // The error title names the offending field when the exception carries one,
                    // otherwise the panel, e.g. field "Port" gives "Port Error".
                    ExtendedJOptionPane.showMessageDialog(this, se.getMessage(), (field != null ? field + " Error" : panel.getTitle() + " Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            for (SettingsPanel panel : panels) {
                if (!panel.save()) {
                    return false;
                }
            }
            if (saveConfig) {
                CharlesContext.getInstance().saveConfig();
            }
            if (close) {
                cancel();
            }
            fireChangeEvent(new ChangeEvent(this));
            setState(SettingsDialogState.SAVED);
            return true;
        } catch (RuntimeException e) {
            log.warn(e.toString(), e);
            ExtendedJOptionPane.showExceptionDialog(this, e, "Charles Settings", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private void fireChangeEvent(ChangeEvent changeEvent) {
        if (listeners != null) {
            // Listeners are called synchronously, in the order of the array getListeners returns.
            for (ChangeListener changeListener : listeners.getListeners(ChangeListener.class)) {
                changeListener.stateChanged(changeEvent);
            }
        }
    }

    final void cancel() {
        // Disposal happens before the state change, so a thread woken from showAndWait finds the
        // window already released.
        dispose();
        setState(SettingsDialogState.CANCELLED);
    }

    public boolean isSaveConfig() {
        return saveConfig;
    }

    public void setSaveConfig(boolean saveConfig) {
        this.saveConfig = saveConfig;
    }

    public boolean isShowApply() {
        return showApply;
    }

    public void setShowApply(boolean showApply) {
        this.showApply = showApply;
    }

    /**
     * While the default component is being looked up, only buttons, combo boxes,
     * text components and toggle buttons are accepted.
     */
    private static class MyFocusTraversalPolicy extends LayoutFocusTraversalPolicy {

        /**
         * Per-thread flag, held at index 0 of an array, marking that getDefaultComponent is in
         * progress so accept can narrow what it allows.
         */
        private static final ThreadLocal<boolean[]> inDefaultLookup = new BooleanThreadLocal();

        @Override
        public Component getDefaultComponent(Container aContainer) {
            // The first lookup runs with the flag set, so only input-like components can become
            // the default focus; the finally block clears the flag even if the lookup throws.
            inDefaultLookup.get()[0] = true;
            Component result;
            try {
                if ((result = super.getDefaultComponent(aContainer)) != null) {
                    return result;
                }
            } finally {
                inDefaultLookup.get()[0] = false;
            }
            // If no such component exists, a second, unrestricted lookup runs with the flag
            // cleared, so any focusable component is still chosen.
            return super.getDefaultComponent(aContainer);
        }

        @Override
        protected boolean accept(final Component aComponent) {
            boolean b = super.accept(aComponent);
            // Outside a default lookup the normal layout policy decides alone; inside one, a
            // component must also be a button, combo box, text component or toggle button.
            if (b && inDefaultLookup.get()[0]) {
                b = (aComponent instanceof JButton || aComponent instanceof JComboBox || aComponent instanceof JTextComponent || aComponent instanceof JToggleButton);
            }
            return b;
        }

    }

    public static class SubSettingsDialog extends SettingsDialog {

        public SubSettingsDialog(@Nullable Dialog dialog, String title, SettingsPanel settingsPanel) {
            super(dialog, title, settingsPanel);
            // Sub-dialogs save their panels without persisting the whole configuration, and block
            // only windows in the same document while open.
            setSaveConfig(false);
            setModal(true);
            setModalityType(ModalityType.DOCUMENT_MODAL);
            // These Aqua client properties style the dialog as a title-less sheet; only the
            // Dialog-owned constructor sets them.
            getRootPane().putClientProperty("Aqua.windowStyle", "noTitleBar");
            getRootPane().putClientProperty("Aqua.backgroundStyle", "vibrantSheet");
        }

        public SubSettingsDialog(@Nullable Frame frame, String title, SettingsPanel settingsPanel) {
            super(frame, title, settingsPanel);
            setSaveConfig(false);
            setModal(true);
            setModalityType(ModalityType.DOCUMENT_MODAL);
        }

        /**
         * Owner resolution order: the component itself if it is a Dialog or Frame, else its
         * nearest Dialog ancestor, then Frame ancestor; with no usable component, the main frame's
         * topmost owned window. That window must be a Dialog or Frame, otherwise
         * IllegalStateException; with no main frame the dialog has no owner.
         */
        public static SubSettingsDialog create(@Nullable Component component, String title, SettingsPanel settingsPanel) {
            if (component instanceof Dialog) {
                return new SubSettingsDialog((Dialog) component, title, settingsPanel);
            } else if (component instanceof Frame) {
                return new SubSettingsDialog((Frame) component, title, settingsPanel);
            } else if (component != null) {
                Dialog dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, component);
                if (dialog != null) {
                    return new SubSettingsDialog(dialog, title, settingsPanel);
                }
                Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
                if (frame != null) {
                    return new SubSettingsDialog(frame, title, settingsPanel);
                }
            }
            CharlesFrame cf = CharlesFrame.getInstanceOrNull();
            if (cf != null) {
                Window win = cf.getTopMostOwnedWindow();
                if (win instanceof Dialog) {
                    return new SubSettingsDialog((Dialog) win, title, settingsPanel);
                } else if (win instanceof Frame) {
                    return new SubSettingsDialog((Frame) win, title, settingsPanel);
                } else {
                    throw new IllegalStateException("No suitable topmost window found");
                }
            } else {
                return new SubSettingsDialog((Frame) null, title, settingsPanel);
            }
        }

        /**
         * Because the dialog is modal, setVisible(true) blocks until it closes, so the owner
         * listener stays attached exactly for the time the dialog is shown.
         */
        public void showDialog() {
            Runnable onClose = attachOwnerListener();
            setVisible(true);
            onClose.run();
        }

        @Override
        public boolean showAndWait() {
            Runnable onClose = attachOwnerListener();
            // The owner listener is removed after the wait returns, whatever the result.
            boolean r = super.showAndWait();
            onClose.run();
            return r;
        }

        @Override
        public void setLocationRelativeTo(Component c) {
            // The argument is ignored: every positioning call, including those in setVisible and
            // packed, goes through AMFRPC.positionDialog.
            AMFRPC.positionDialog(this);
        }

        /**
         * Registers a listener on the owner window and returns a callback that removes it again.
         */
        private Runnable attachOwnerListener() {
            Window owner = getOwner();
            if (owner == null) {
                // With no owner there is nothing to listen to, so the returned cleanup is a no-op
                // and callers can run it unconditionally.
                return () -> {};
            }
            DialogLocationFollower listener = new DialogLocationFollower(this, owner);
            owner.addComponentListener(listener);
            return () -> owner.removeComponentListener(listener);
        }

    }

}
