/*
 * Defines the Rewrite tool: its settings panel, keyboard shortcut, RewriteConfiguration as
 * configuration type, and a RewriteFilter named after the tool. Static helpers build an XML file
 * chooser and read or write arrays of rewrite sets through XmlSerializer, logging any failure to
 * LOG instead of throwing.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.utils.FileChooserUtils;
import com.xk72.charles.lib.ExtensionFileFilter;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.lib.ToolSettingsPanelAction;
import com.xk72.util.XmlSerializer;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RewriteTool extends AbstractFilterTool {
    static final Logger LOG = LoggerFactory.getLogger("com.xk72.charles.tools.rewrite.RewriteTool");

    public RewriteTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.Rewrite.name"));
    }

    @Override
    public Action getAction() {
        // Created on first use and reused after that.
        if (null == action) {
            action = new ToolSettingsPanelAction(this, true);
        }

        return action;
    }

    @Override
    public KeyStroke getAccelerator() {
        // R together with Alt and the platform menu shortcut key, Command on macOS and Control
        // elsewhere.
        return KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.ALT_DOWN_MASK);
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        // A new panel is built on each call, so it shows the configuration as it is at that
        // moment.
        return new RewriteTool$MySettingsPanel(this, getName());
    }

    @Override
    public boolean hasSettingsPanel() {
        return true;
    }

    @Override
    public Class<? extends Configuration> getConfigurationClass() {
        return RewriteConfiguration.class;
    }

    @Override
    protected final CharlesToolFilter createFilter() {
        return new RewriteFilter(getName());
    }

    static JFileChooser createRuleFileChooser() {
        JFileChooser fc = FileChooserUtils.createFileChooser();

        ExtensionFileFilter f = new ExtensionFileFilter();
        f.addExtension("xml");
        f.setDescription("Rewrite Set XML Files");
        fc.addChoosableFileFilter(f);

        return fc;
    }

    private static RewriteSet[] loadSets(File file) {
        try {
            // A file that holds something other than a RewriteSet array throws ClassCastException,
            // which is caught like any read error and yields null.
            return (RewriteSet[]) XmlSerializer.readXml(file);
        } catch (Exception e) {
            LOG.warn(e.toString(), e);
            return null;
        }
    }

    /**
     * Returns false on any exception, after logging it.
     */
    static boolean saveSets(RewriteSet[] sets, File file) {
        try {
            XmlSerializer.writeXml(file, sets);
            return true;
        } catch (Exception e) {
            LOG.warn(e.toString(), e);
            return false;
        }
    }
}
