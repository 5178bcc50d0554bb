/*
 * Builds a resizable dialog around a profiles table, using a ProfilesDialog$ProfilesTableModel
 * inside a TableHelper with an explanatory title. Escape is mapped to a ProfilesDialogClosure
 * action, and the table receives focus once the dialog is packed and positioned.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.helper.TableHelper;
import com.xk72.charles.gui.lib.PackAwareJDialog;
import com.xk72.charles.gui.utils.FormUtils;

import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ProfilesDialog extends PackAwareJDialog {
    /**
     * Shared context that the table model reaches through its dialog reference for every profile
     * operation.
     */
    final CharlesContext ctx = CharlesContext.getInstance();

    public ProfilesDialog(Frame aOwner, String aTitle) {
        super(aOwner, aTitle);

        getContentPane().setLayout(FormUtils.NXLy());

        JPanel p = new JPanel(FormUtils.rwtY());
        getContentPane().add(p, "push, grow");

        // Field initializers run before this body, so ctx is already set when the model's
        // constructor reads profiles through it.
        ProfilesDialog$ProfilesTableModel profilesTableModel = new ProfilesDialog$ProfilesTableModel(this);
        final TableHelper<String> helper = new TableHelper<>(profilesTableModel);
        helper.setExtraButtonCount(1);
        helper.setTitle("Profiles contain a complete copy of all your configuration settings.\n\n"
                + "The currently active profile is updated each time you change your current settings, "
                + "when you change your active profile all your settings are reverted to the state they "
                + "were in when you last used that profile.\n\n"
                + "Be aware that if you import a saved configuration it will overwrite the settings for "
                + "your current profile.  We recommend using import/export to backup or create a snapshot "
                + "of your current configuration and profiles to maintain multiple parallel workspaces.\n");
        helper.addTo(p);

        // bind ESCAPE to the dialog's escape action
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        getRootPane().getActionMap().put("escape", new ProfilesDialogClosure(this));

        setResizable(true);
        // Packing before setLocationRelativeTo lets the placement use the dialog's final size.
        pack();
        setLocationRelativeTo(getOwner());
        helper.focusTable();
    }
}
