/*
 * Builds the main window's toolbar: a segmented pair of view toggles, three action buttons, four
 * state toggles and, when unlicensed, a purchase button, with pushing separators between the
 * groups. Each state toggle is wired both ways: an ItemListener pushes clicks into the proxy
 * manager, SSL configuration or breakpoints tool, and a listener on that model pushes later
 * changes back into the button. Every button passes through styleButton, which replaces the text
 * with an icon looked up under the style chosen once in the constructor.
 */
package com.xk72.charles.gui;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.LicenseValidator;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.menus.HelpMenu;
import com.xk72.charles.gui.tools.breakpoints.IBreakpointsTool;
import com.xk72.charles.gui.utils.IconLoader;
import com.xk72.charles.gui.utils.UIUtils;

import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.violetlib.vaquaclient.SegmentedControlBuilder;

public final class MainToolBar {
    private final String toolBarStyle;

    public MainToolBar() {
        // Chosen once per builder, so every icon this instance loads uses the same style key.
        this.toolBarStyle = AMFRPC.isMacOS() ? "toolbar-macos" : "toolbar";
    }

    public final JToolBar createMainToolBar(final CharlesFrame frame) {
        final boolean isMacOS = AMFRPC.isMacOS();
        final JToolBar toolBar = new JToolBar();
        // macOS gets 5 px on top and none below, and other platforms get 2 px top and bottom; "r"
        // leaves the sides and gaps to MigLayout's related spacing.
        toolBar.setLayout(new MigLayout(isMacOS ? new LC().insets("5", "r", "0", "r").gridGap("r", "r")
                : new LC().insets("2", "r", "2", "r").gridGap("r", "r")));
        toolBar.setFloatable(false);
        UIUtils.styleToolBar(toolBar);
        toolBar.setBorder(null);

        final CharlesContext cdx;
        final ProxyManager proxyManager = (cdx = CharlesContext.getInstance()).getProxyManager();

        // The Structure and Sequence toggles go into one SegmentedControlBuilder and are placed on
        // the toolbar as the single component it builds.
        final var segmentedControlBuilder = new SegmentedControlBuilder("textured", true, "large", 0);
        segmentedControlBuilder.add(this.createToggleButton(frame.getActionSwitchboard().structureAction, "Structure"));
        segmentedControlBuilder.add(this.createToggleButton(frame.getActionSwitchboard().sequenceAction, "Sequence"));
        toolBar.add(segmentedControlBuilder.build());

        addSeparator(toolBar);

        final var clearButton = this.createActionButton(frame.getActionSwitchboard().clearAction, "Clear", "Clear");
        final var composeButton = this.createActionButton(frame.getActionSwitchboard().composeAction, "Compose", "Compose");
        final var repeatButton = this.createActionButton(frame.getActionSwitchboard().repeatAction, "Repeat", "Repeat");

        toolBar.add(clearButton);
        toolBar.add(composeButton);
        toolBar.add(repeatButton);

        addSeparator(toolBar);

        // The tooltip wording and the initial selection are both taken from state read now; for
        // example, with a recording session present the button starts selected with "Stop
        // Recording".
        final var record = proxyManager.getRecordingSession() != null;
        final var recordButton = this.createListenedToggleButton(new SessionFrameSelectListener(frame, proxyManager), "Record", (record ? "Stop" : "Start") + " Recording", record);
        // The recordingSession listener keeps the button in step when recording starts or stops
        // elsewhere, and the selectedFrame listener enables it only while a SessionFrame is
        // selected.
        proxyManager.addPropertyChangeListener("recordingSession", new RecordButtonStateListener(recordButton));
        frame.addPropertyChangeListener("selectedFrame", new SessionButtonEnabler(recordButton));
        toolBar.add(recordButton);

        final ProxyConfiguration proxyConfiguration;
        // The SSL toggle follows the same pattern against the proxy configuration's decryptSSL
        // flag rather than the proxy manager.
        final var configuration = (proxyConfiguration = CharlesContext.getInstance().getConfiguration().getProxyConfiguration()).isDecryptSSL();
        final var sslButton = this.createListenedToggleButton(new SslDecryptListener(proxyConfiguration, proxyManager), "SSL", (configuration ? "Stop" : "Start") + " SSL Proxying", configuration);
        proxyConfiguration.addPropertyChangeListener("decryptSSL", new SslProxyingToggleListener(sslButton));
        toolBar.add(sslButton);

        final var throttling = proxyManager.isThrottling();
        final var throttleButton = this.createListenedToggleButton(new EnabledToggleListener(proxyManager), "Throttle", (throttling ? "Stop" : "Start") + " Throttling", throttling);
        proxyManager.addPropertyChangeListener("throttling", new ThrottlingButtonListener(throttleButton));
        toolBar.add(throttleButton);

        final IBreakpointsTool breakpointsTool;
        // The breakpoints toggle listens through the tool's own listener interface instead of a
        // property change, and its tooltip says Enable or Disable rather than Start or Stop.
        final var toolToggle = (breakpointsTool = cdx.getTool(IBreakpointsTool.class)).isActive();
        final var breakpointsToggle = this.createListenedToggleButton(new BreakpointsToggleListener(breakpointsTool), "Breakpoints", (toolToggle ? "Disable" : "Enable") + " Breakpoints", toolToggle);
        breakpointsTool.addToolListener(new BreakpointsButtonListener(breakpointsToggle));
        toolBar.add(breakpointsToggle);

        // Only unlicensed copies get the Buy button, added last, after the breakpoints toggle.
        if (!LicenseValidator.isLicensed()) {
            toolBar.add(this.createActionButton(HelpMenu.purchaseAction, "Buy", "Purchase a License"));
        }
        return toolBar;
    }

    /**
     * The "push" constraint lets each separator absorb spare width, which spreads the button
     * groups across the toolbar.
     */
    private static void addSeparator(final JToolBar toolBar) {
        toolBar.add(new JToolBar.Separator(), "push");
    }

    /**
     * Hides the action's own name so only the icon shows, and takes the tooltip from the action's
     * ShortDescription.
     */
    private JToggleButton createToggleButton(final Action action, final String identifier) {
        final JToggleButton toggle;
        (toggle = new JToggleButton(action)).putClientProperty("hideActionText", Boolean.TRUE);
        action.getValue("Name");
        return this.styleButton(toggle, identifier, (String) action.getValue("ShortDescription"));
    }

    /**
     * These buttons carry no Action; the initial selection is set before the listener is added, so
     * building the button does not fire the listener.
     */
    private JToggleButton createListenedToggleButton(final ItemListener listener, final String identifier, final String tooltip, final boolean selected) {
        final JToggleButton toggle;
        (toggle = new JToggleButton()).setSelected(selected);
        toggle.addItemListener(listener);
        return this.styleButton(toggle, identifier, tooltip);
    }

    /**
     * Wraps an Action in a plain button with its text hidden; the tooltip passed in is set after
     * the action, so it replaces whatever the action describes.
     */
    private JButton createActionButton(final Action action, final String identifier, final String tooltip) {
        final JButton toggle;
        (toggle = new JButton(action)).putClientProperty("hideActionText", Boolean.TRUE);
        return this.styleButton(toggle, identifier, tooltip);
    }

    /**
     * Shared styling for every toolbar button; it returns the same button typed as it was passed
     * in, so callers keep their JButton or JToggleButton.
     */
    private <T extends AbstractButton> T styleButton(final T button, final String iconIdentifier, final String tooltipText) {
        final var icon = IconLoader.getIcon(iconIdentifier, this.toolBarStyle);
        // Text is cleared so the icon alone fills the button.
        button.setText(null);
        button.setIcon(icon);
        // Template icons get no derived disabled icon; every other icon gets a disabled copy built
        // by IconLoader.
        if (!UIUtils.isTemplateIcon(icon)) {
            button.setDisabledIcon(IconLoader.createDisabledIcon(icon));
        }
        button.setToolTipText(tooltipText);
        // 3 and 0 are SwingConstants.BOTTOM and CENTER, which place any text under a centred icon.
        button.setVerticalTextPosition(3);
        button.setHorizontalTextPosition(0);

        // These client properties ask look-and-feels that read them to draw the button as a
        // standalone segment.
        button.putClientProperty("JButton.buttonType", "segmented");
        button.putClientProperty("JButton.segmentPosition", "only");

        // Bordered toolbar buttons get 8 px of empty padding on every side.
        if (UIUtils.useBorderedToolBarButtons()) {
            button.setBorder(new EmptyBorder(8, 8, 8, 8));
        }
        return button;
    }
}
