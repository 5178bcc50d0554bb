/*
 * Main Rewrite settings screen. The left side holds a blurb, the pMode panel and a table of
 * rewrite sets; the right side holds the current editor. A selection listener is attached to the
 * sets table. showRightPanel replaces the right side after saving the current editor when it is a
 * RewriteSetPanel. save writes that editor back, stores the enabled flag, debugging state and the
 * table's sets in the tool's RewriteConfiguration, then calls tool.update().
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.helper.TableHelper;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.utils.FormUtils;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class RewriteTool$MySettingsPanel extends SettingsPanel {
    private static final long serialVersionUID = 1L;
    DebugLogPanel pMode;

    private JPanel rightPanel;
    RewriteTool$MySettingsPanel$RewriteSetsTableModel setsTableModel;
    final RewriteTool tool;

    RewriteTool$MySettingsPanel(RewriteTool tool, String title) {
        super(title);
        this.tool = tool;
        setHelp(ctx.getBundle().getString("tools.Rewrite.help"));

        // The cast holds because RewriteTool declares RewriteConfiguration as its configuration
        // class.
        final RewriteConfiguration configuration = (RewriteConfiguration)tool.getConfiguration();

        pMode = new DebugLogPanel(this);
        pMode.setEnableChecked(configuration.isToolEnabled());
        pMode.isEnabledFor(configuration.isDebugging());

        // The table starts from the configuration's sets; save writes the model's rows back.
        setsTableModel = new RewriteTool$MySettingsPanel$RewriteSetsTableModel(this, configuration.getSets());
        final TableHelper setsTable = new RulesTableHolder(this, setsTableModel);
        setsTable.setTableHeight(234);
        // Removing the header leaves a plain list of sets.
        setsTable.getTable().setTableHeader(null);
        setsTable.getTable().setRowSelectionAllowed(true);
        setsTable.getTable().setShowGrid(false);
        setsTable.getTable().getColumnModel().getColumn(0).setMaxWidth(30);
        setsTable.setExtraButtonCount(1);

        pMode.bindTo(setsTable);

        final JPanel left = new JPanel(FormUtils.createLayout(null, false, true));
        left.add(FormUtils.createBlurb(ctx.getBundle().getString("tools.Rewrite.blurb"), 200));
        left.add(pMode.getPanel());
        setsTable.addTo(left);

        rightPanel = new JPanel(FormUtils.createLayout());

        // Two growing columns sized 200lp and 400lp for the left side and the editor, in one row
        // that fills the height.
        setLayout(new MigLayout("wrap,fill,ins 0", "[200lp,fill,grow]u[400lp,fill,grow]", "[fill,grow]"));
        add(left);
        add(rightPanel);

        setsTable.getTable().getSelectionModel().addListSelectionListener(new SetSelectionListener(this, setsTable));

        pMode.addChangeListener(new SettingsModeListener(this));
    }

    /**
     * Only a RewriteSetPanel holds unsaved edits; any other right panel, such as the initial empty
     * one, needs no save and reports true. preSave's boolean is ignored; only its exception stops
     * the save.
     */
    final boolean saveRightPanel() throws SettingsException {
        if (rightPanel instanceof RewriteSetPanel) {
            ((RewriteSetPanel)rightPanel).preSave();
            return ((RewriteSetPanel)rightPanel).save();
        } else {
            return true;
        }
    }

    final void showRightPanel(JPanel rightPanel) {
        try {
            saveRightPanel();
        } catch (SettingsException ex) {
            // A failed save is only logged, and the panel is still replaced.
            RewriteTool.LOG.warn(ex.toString(), ex);
        }

        // The container changes after it is shown, so validate and repaint are needed to lay out
        // and draw the new editor.
        remove(this.rightPanel);
        this.rightPanel = rightPanel;
        add(rightPanel);

        validate();
        repaint();
    }

    @Override
    public boolean preSave() throws SettingsException {
        // Lets a SettingsException from the set editor reach the caller before save runs.
        saveRightPanel();
        return super.preSave();
    }

    @Override
    public boolean save() {
        try {
            if (!saveRightPanel()) {
                return false;
            }
        } catch (SettingsException e) {
            // save cannot declare SettingsException, so one here becomes unchecked; preSave has
            // already run the same save.
            throw new IllegalStateException("Save editor should not have thrown an exception", e);
        }

        final RewriteConfiguration configuration = (RewriteConfiguration)tool.getConfiguration();
        configuration.setToolEnabled(pMode.isEnableChecked());
        configuration.setDebugging(pMode.updateState());
        configuration.setSets(setsTableModel.getRows());
        // Called after every configuration field is written, so the tool sees the full new state.
        tool.update();
        return true;
    }
}
