/*
 * Builds the View menu's settings items once and lays them out on demand. The constructor creates
 * the highlight, focus, viewer-mapping and protobuf items but adds none of them; reset clears the
 * menu and adds them back through addDefaultItems. Each item builds its settings dialog only when
 * chosen, in createDialog. The add and addSeparator overrides share a flag so that two separators
 * never appear in a row.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.actions.CharlesShowDialogAction;
import com.xk72.charles.gui.actions.SwitchingMenu;
import com.xk72.charles.gui.settings.FocusSettingsPanel;
import com.xk72.charles.gui.settings.HighlightSettingsPanel;
import com.xk72.charles.gui.settings.ProtobufSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class ViewMenu extends SwitchingMenu {

    /**
     * Kept in fields so reset can re-add the same instances after removeAll.
     */
    private final JMenuItem highlightSettingsMenuItem;

    private final JMenuItem focusSettingsMenuItem;

    private final JCheckBoxMenuItem viewerSettingsMenuItem;

    private final JMenuItem protobufSettingsMenuItem;

    /**
     * True when the last entry added through these overrides was a separator; only the two add
     * overloads here clear it.
     */
    private boolean lastIsSeparator = false;

    public ViewMenu(String name) {
        super(name);

        JMenuItem highlightItem;
        // The bundle string is read once for the label and again for the dialog title each time
        // the dialog is created.
        highlightItem = new JMenuItem(new CharlesShowDialogAction(CharlesContext.getInstance().getBundle().getString("settings.highlight.name") + "…") {
            @Override
            public Window createDialog(ActionEvent actionEvent) {
                return new SettingsDialog(CharlesFrame.getMainFrame(), CharlesContext.getInstance().getBundle().getString("settings.highlight.name"), new HighlightSettingsPanel());
            }
        });
        highlightItem.setMnemonic('h');
        highlightItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
        highlightSettingsMenuItem = highlightItem;

        JMenuItem focusItem;
        focusItem = new JMenuItem(new CharlesShowDialogAction(CharlesContext.getInstance().getBundle().getString("settings.focussed.name") + "…") {
            @Override
            public Window createDialog(ActionEvent actionEvent) {
                // Focus sessions are fetched when the dialog opens, not when the menu is built.
                return new SettingsDialog(CharlesFrame.getMainFrame(), CharlesContext.getInstance().getBundle().getString("settings.focussed.name"), new FocusSettingsPanel(com.xk72.charles.gui.GuiContext.loadAllTools().getFocusSessions()));
            }
        });
        focusItem.setMnemonic('f');
        focusItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
        focusSettingsMenuItem = focusItem;

        JCheckBoxMenuItem viewerItem;
        final CharlesShowDialogAction helperItem;
        helperItem = new CharlesShowDialogAction(TransactionViewerContentTypeManager.loadToolName() + "…") {
            @Override
            public Window createDialog(ActionEvent actionEvent) {
                return new SettingsDialog(CharlesFrame.getMainFrame(), TransactionViewerContentTypeManager.loadToolName(), new TransactionViewerContentTypeManager.SettingsPanel());
            }
        };
        // A checkbox wrapped around the dialog action, whose tick starts from the loaded
        // configuration's tool-enabled flag.
        viewerItem = new JCheckBoxMenuItem(helperItem);
        TransactionViewerContentTypeManager.ViewerContentTypeMappingConfiguration
                configuration = TransactionViewerContentTypeManager.loadConfiguration();
        viewerItem.setSelected(configuration.isToolEnabled());
        viewerItem.setMnemonic('v');
        viewerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
        // Wired in both directions: an item listener on the checkbox is given the configuration,
        // and a property listener on the configuration is given the checkbox.
        viewerItem.addItemListener(new ViewerToolItemListener(viewerItem, configuration));
        configuration.addPropertyChangeListener(new ViewerToolPropertyListener(viewerItem));
        viewerSettingsMenuItem = viewerItem;

        JMenuItem protobufItem;
        protobufItem = new JMenuItem(new CharlesShowDialogAction("Protobuf Viewer Settings…") {
            @Override
            public Window createDialog(ActionEvent actionEvent) {
                return new SettingsDialog(CharlesFrame.getMainFrame(), "Protobuf Viewer Settings", new ProtobufSettingsPanel().getAllPanels());
            }
        });
        protobufItem.setMnemonic('p');
        protobufItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
        protobufSettingsMenuItem = protobufItem;
    }

    /**
     * Rebuilds the contents from scratch, so repeated calls do not duplicate items.
     */
    public void reset() {
        removeAll();
        addDefaultItems();
    }

    public void addDefaultItems() {
        add(highlightSettingsMenuItem);

        add(focusSettingsMenuItem);

        add(viewerSettingsMenuItem);

        // The separator falls between the viewer item and the protobuf item.
        addSeparator();

        add(protobufSettingsMenuItem);
    }

    @Override
    public JMenuItem add(Action action) {
        lastIsSeparator = false;
        return super.add(action);
    }

    @Override
    public JMenuItem add(JMenuItem menuItem) {
        lastIsSeparator = false;
        return super.add(menuItem);
    }

    @Override
    public void addSeparator() {
        // For example, separator then separator yields one separator, while separator, item,
        // separator yields two.
        if (lastIsSeparator) {
            return;
        }

        lastIsSeparator = true;
        super.addSeparator();
    }
}
