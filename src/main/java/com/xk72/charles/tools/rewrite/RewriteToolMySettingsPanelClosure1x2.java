/*
 * Exports the selected rewrite sets to an XML file the user picks. It first saves the right-hand
 * editor so its edits reach the set, then gathers the selected rows in ascending row order, adds
 * .xml when the name lacks it, and writes the array with RewriteTool.saveSets.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.settings.SettingsException;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class RewriteToolMySettingsPanelClosure1x2 extends AbstractAction {
    private static final long serialVersionUID = 1L;
    final RulesTableHolder holder;

    RewriteToolMySettingsPanelClosure1x2(RulesTableHolder rulesTableHelper) {
        this.holder = rulesTableHelper;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            holder.settingsPanel.saveRightPanel();
        } catch (SettingsException ex) {
            RewriteTool.LOG.warn(ex.toString(), ex);
        }

        int[] rows = holder.getTable().getSelectedRows();
        // With nothing selected, no dialog opens.
        if (rows.length > 0) {
            JFileChooser fileChooser = RewriteTool.createRuleFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            if (fileChooser.showSaveDialog(holder.settingsPanel) == JFileChooser.APPROVE_OPTION) {
                RewriteSet[] sets = new RewriteSet[rows.length];
                for (int i=0; i < rows.length; i++) {
                    sets[i] = (RewriteSet) holder.getModel().getRowAt(rows[i]);
                }

                File file = fileChooser.getSelectedFile();
                // The check is case-sensitive: rules becomes rules.xml, and rules.XML becomes
                // rules.XML.xml.
                if (!file.getName().endsWith(".xml")) {
                    file = new File(file.getParentFile(), file.getName()+".xml");
                }

                RewriteTool.saveSets(sets, file);
            }
        }
    }
}
