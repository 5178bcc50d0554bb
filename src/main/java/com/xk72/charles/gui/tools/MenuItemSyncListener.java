package com.xk72.charles.gui.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Keeps a menu item's check from drifting away from the tool's real active state after the user
 * toggles it.
 */
final class MenuItemSyncListener implements ItemListener {

    private ToolCheckBoxMenuItem menuItem;
    private CharlesGUITool tool;

    MenuItemSyncListener(ToolCheckBoxMenuItem toolCheckBoxMenuItem, CharlesGUITool charlesGUITool) {
        this.menuItem = toolCheckBoxMenuItem;
        this.tool = charlesGUITool;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // the tool's activated state reflects the true state.
        // if they are out of sync, set the menu item's state to match the tool.
        if (menuItem.isSelected() != tool.isActive()) menuItem.setSelected(tool.isActive());
    }
}
