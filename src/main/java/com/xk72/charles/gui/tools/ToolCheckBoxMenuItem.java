/*
 * Check-box menu item driven by a tool's action, whose check mirrors the tool's active state. It
 * starts from isActive, a MenuItemSyncListener snaps user toggles back to the tool's state, and a
 * ToolActivationListener follows tool events.
 */
package com.xk72.charles.gui.tools;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

public class ToolCheckBoxMenuItem extends JCheckBoxMenuItem {
    public ToolCheckBoxMenuItem(CharlesGUITool tool) {
        this(tool, false);
    }

    public ToolCheckBoxMenuItem(CharlesGUITool tool, boolean includeAccelerator) {
        super(tool.getAction());

        // initialize selected state
        setSelected(tool.isActive());

        // make sure checks are in sync
        addItemListener(new MenuItemSyncListener(this, tool));
        tool.addToolListener(new ToolActivationListener(this));

        if (includeAccelerator) {
            KeyStroke keystroke;
            // The accelerator is set only when requested and the tool returns a non-null
            // keystroke.
            if ((keystroke = tool.getAccelerator()) != null) setAccelerator(keystroke);
        }
    }
}
