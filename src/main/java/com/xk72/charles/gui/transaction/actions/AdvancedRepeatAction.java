/*
 * A menu action that opens a modal Advanced Repeat dialog for the given nodes. The static fields
 * are the form defaults shared by every instance; the panel reads them when it opens and
 * overwrites them on a successful save.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.http2.ThrottledTransactionRunner;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AdvancedRepeatAction extends AbstractAction {

    static int iterations = 10;
    static int concurrency = 1;
    static int minRequestDelay = 0;
    static int maxRequestDelay = 0;
    static int minRepeatDelay = 0;
    static int maxRepeatDelay = 0;
    static boolean newSession = true;

    final ThrottledTransactionRunner repeater;

    public AdvancedRepeatAction(ModelNode[] nodes) {
        super("Repeat Advanced…");
        // A null node array leaves repeater null, which makes actionPerformed do nothing.
        repeater = nodes == null ? null : new ThrottledTransactionRunner(nodes);
    }

    public AdvancedRepeatAction(ModelNode node) {
        this(new ModelNode[] {node});
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (repeater != null) {
            final AdvancedRepeatAction$MySettingsPanel panel = new AdvancedRepeatAction$MySettingsPanel(this);

            final SettingsDialog dialog = new SettingsDialog(CharlesFrame.getInstance(), "Advanced Repeat", panel);
            // The dialog is modal, so setVisible blocks until it closes.
            dialog.setModal(true);
            dialog.setVisible(true);
        }
    }

}
