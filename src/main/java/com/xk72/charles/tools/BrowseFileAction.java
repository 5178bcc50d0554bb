/*
 * Opens a directory chooser that starts at the path typed in the auto-save settings panel, and
 * writes the chosen directory's absolute path back into that field when the user approves.
 */
package com.xk72.charles.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class BrowseFileAction implements ActionListener {
    private AutoSaveTool.MySettingsPanel panel;

    BrowseFileAction(AutoSaveTool.MySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser(this.panel.tfPath.getText());
        // Mode 1 is DIRECTORIES_ONLY, so only folders can be picked.
        fileChooser.setFileSelectionMode(1);
        // 0 is APPROVE_OPTION; cancelling leaves the text field untouched.
        if (fileChooser.showOpenDialog(this.panel) == 0) {
            this.panel.tfPath.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }
}
