/*
 * Builds a small form with an enable checkbox and, in ENABLE_AND_SELECTION mode, an indented
 * checkbox that limits the tool to selected items, and keeps other components in step with them.
 * Checkbox changes flow through stateChanged into updateState, which greys out the second box when
 * the first is off and then notifies registered ChangeListeners. bindTo and bindComponent set a
 * target's enablement at once and register a listener that keeps it current.
 */
package com.xk72.charles.gui.tools;

import com.xk72.charles.gui.helper.TableHelper;
import com.xk72.charles.gui.utils.FormUtils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ToolEnablePanel implements ChangeListener {
    public static final int ENABLE_ONLY = 1;
    public static final int ENABLE_AND_SELECTION = 2;

    protected JPanel panel;
    private final int mode;
    private final JCheckBox enableBox, selectedOnlyBox;
    private final EventListenerList listeners = new EventListenerList();

    public ToolEnablePanel(String toolName, int mode) {
        this(toolName, mode, "locations");
    }

    /**
     * Any mode other than the two constants leaves the panel empty and registers no listeners;
     * both checkboxes are still created, so the getters work either way.
     */
    public ToolEnablePanel(String toolName, int mode, String selectionName) {
        this.mode = mode;

        enableBox = new JCheckBox("Enable " + toolName);
        selectedOnlyBox = new JCheckBox("Only for selected " + selectionName);

        panel = new JPanel();
        if (mode == ENABLE_ONLY || mode == ENABLE_AND_SELECTION) {
            if (mode == ENABLE_AND_SELECTION) {
                panel.setLayout(FormUtils.createFormLayout(null, true, false));
                panel.add(enableBox);
                panel.add(selectedOnlyBox, "gap indent");
                enableBox.addChangeListener(this);
                selectedOnlyBox.addChangeListener(this);
            } else {
                panel.setLayout(FormUtils.createFormLayout(null, true, false));
                panel.add(enableBox);
                enableBox.addChangeListener(this);
            }
        }
    }

    public final JComponent getPanel() {
        return panel;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        updateState();
    }

    public final boolean isEnableChecked() {
        return enableBox.isSelected();
    }

    public final void setEnableChecked(boolean enable) {
        enableBox.setSelected(enable);
        updateState();
    }

    public final boolean isSelectedOnlyChecked() {
        return selectedOnlyBox.isSelected();
    }

    /**
     * Listeners hear of this change only through the checkbox's own change event, which reaches
     * stateChanged only in ENABLE_AND_SELECTION mode, where this panel is registered on that box.
     */
    public final void setSelectedOnlyChecked(boolean current) {
        selectedOnlyBox.setSelected(current);
    }

    private void updateState() {
        selectedOnlyBox.setEnabled(enableBox.isSelected());

        final ChangeEvent event = new ChangeEvent(this);
        for (final ChangeListener changeListener : listeners.getListeners(ChangeListener.class)) {
            changeListener.stateChanged(event);
        }
    }

    public final synchronized void addChangeListener(final ChangeListener changeListener) {
        listeners.add(ChangeListener.class, changeListener);
    }

    public final void bindTo(TableHelper<?> tableHelper) {
        tableHelper.setTableEnabled(isEnabledFor(true));
        addChangeListener(new EnablementSyncListener(this, tableHelper, true));
    }

    public final void bindComponent(final Component component) {
        component.setEnabled(isEnabledFor(false));
        addChangeListener(new EnableStateListener(this, component, false));
    }

    /**
     * True when the enable box is checked, except that a caller asking with a selection in
     * ENABLE_AND_SELECTION mode also needs the selected-only box checked. Example: in that mode,
     * with enable checked and selected-only unchecked, isEnabledFor(true) is false while
     * isEnabledFor(false) is true.
     */
    private boolean isEnabledFor(boolean havSelection) {
        return !(!enableBox.isSelected() || (havSelection && mode == ENABLE_AND_SELECTION && !selectedOnlyBox.isSelected()));
    }

    public final boolean isEnabled() {
        return isEnabledFor(false);
    }
}
