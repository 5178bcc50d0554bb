/*
 * Settings page with two checkboxes that mirror the prompt flags in the user interface
 * configuration, plus a Reset Warnings button handled by PromptsResetActionListener. The
 * checkboxes are loaded from the configuration once, at construction. They are written back only
 * in save, so unsaved toggles leave the configuration unchanged.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.utils.FormUtils;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class PromptsSettingsPanel extends SettingsPanel {
    private final JCheckBox bPromptToSaveSessions = new JCheckBox("Prompt to save sessions");
    private final JCheckBox bPromptToClearSessions = new JCheckBox("Warn when clearing a session");
    private final JButton bResetWarnings = new JButton("Reset Warnings");

    public PromptsSettingsPanel() {
        super("Warnings");

        UserInterfaceConfiguration UserInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
        bPromptToSaveSessions.setSelected(UserInterfaceConfiguration.isPromptToSaveSessions());
        bPromptToClearSessions.setSelected(UserInterfaceConfiguration.isPromptToClearSession());
        bResetWarnings.addActionListener(new PromptsResetActionListener(this));

        setLayout(FormUtils.dsOH());

        add(bPromptToSaveSessions, "skip");
        add(bPromptToClearSessions, "skip");
        add(bResetWarnings, "grow 0, wmin button, skip");
    }

    /**
     * Builds the panel and calls its inherited test method so it can be run on its own.
     */
    public static void main(String[] args) {
        new PromptsSettingsPanel().test();
    }

    /**
     * Copies both checkbox states into the configuration and always reports success.
     */
    public boolean save() {
        UserInterfaceConfiguration UserInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
        UserInterfaceConfiguration.setPromptToSaveSessions(bPromptToSaveSessions.isSelected());
        UserInterfaceConfiguration.setPromptToClearSession(bPromptToClearSessions.isSelected());
        return true;
    }
}
