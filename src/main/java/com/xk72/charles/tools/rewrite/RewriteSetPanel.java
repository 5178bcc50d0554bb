/*
 * Edits one rewrite set: a name field, a locations table seeded from the set's host patterns, and
 * a rules table built over the set's rule list. The name listener is given the set, and save
 * copies the name, plus a new LocationPatternConfiguration built from the hosts table rows, back
 * into it. editRule opens a non-modal sub-dialog holding a RewriteRulePanel for one rule, with a
 * listener that is given the row and the rule.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.helper.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.helper.LocationsTableHelper;
import com.xk72.charles.gui.helper.TableHelper;
import com.xk72.charles.gui.settings.SettingsDialog$SubSettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.TableUtils;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTextField;

class RewriteSetPanel extends SettingsPanel {
    private final RewriteSet set;

    final JTextField nameField;
    private final LocationsTableHelper hostsTable;
    final RewriteSetPanel$RewriteRulesTableModel rulesTableModel;

    RewriteSetPanel(RewriteSet set) {
        super("Rewrite Set");
        this.set = set;

        nameField = new JTextField();
        nameField.setText(set.getName());
        nameField.getDocument().addDocumentListener(new SetNameDocumentListener(this, set));

        // The model is given the set's own rule list rather than a new one.
        rulesTableModel = new RewriteSetPanel$RewriteRulesTableModel(this, set.getRules());
        TableHelper rulesTable = new AddRemoveUpDownTableHelper<>(rulesTableModel);
        rulesTable.getTable().setShowGrid(false);
        rulesTable.getTable().setRowSelectionAllowed(true);
        // Caps the first two columns at 30 and 60 pixels so the remaining columns take the rest of
        // the width.
        rulesTable.getTable().getColumnModel().getColumn(0).setMaxWidth(30);
        rulesTable.getTable().getColumnModel().getColumn(1).setMaxWidth(60);
        rulesTable.setRowRemover(new RuleTableListener(this));

        setLayout(FormUtils.createFormLayout());

        add(new JLabel("Name:"), "label");
        add(nameField);

        hostsTable = new LocationsTableHelper(set.getHosts().getLocationPatterns());
        hostsTable.addTo(this, "span,grow");

        rulesTable.addTo(this, "span,grow");
    }

    final void editRule(RewriteRule rule, int row) {
        RewriteRulePanel panel = new RewriteRulePanel();
        panel.setRule(rule);
        SettingsDialog$SubSettingsDialog dlg = SettingsDialog$SubSettingsDialog.create(this, "Rewrite Rule", panel);
        dlg.addChangeListener(new RuleRowUpdateListener(this, row, rule));
        // Non-modal, so the set editor stays usable while the rule dialog is open.
        dlg.setModal(false);
        dlg.showDialog();
    }

    @Override
    public boolean save() {
        // Editing in the hosts table is stopped before its rows are read, so a cell still being
        // typed into is included.
        TableUtils.stopAllEditing((Container) hostsTable.getTable());
        set.setName(nameField.getText());
        set.setHosts(new LocationPatternConfiguration(hostsTable.getModel().getRows()));
        return true;
    }
}
