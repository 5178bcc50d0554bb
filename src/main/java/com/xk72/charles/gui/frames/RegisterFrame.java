/*
 * Builds a modal registration dialog with name and key fields. Cancel is wired to
 * CloseDialogListener, Register to RegisterActionListener, and the Escape key to
 * RegisterFrameClosure3. Enter triggers Register because it is the default button.
 */
package com.xk72.charles.gui.frames;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class RegisterFrame extends JDialog {

    final JTextField tName;
    final JTextField tSerial;
    private final JButton bRegister;
    private final JButton bCancel;

    /**
     * Create the frame.
     */
    public RegisterFrame(Frame parent) {
        // Passing true makes the dialog modal, so it blocks input to the parent while shown.
        super(parent, true);
        setTitle("Register Charles");

        tName = new JTextField(20);
        tSerial = new JTextField(20);

        bRegister = new JButton("Register");
        bCancel = new JButton("Cancel");

        Container contentPane = getContentPane();
        // Two columns: labels, then fields that fill and grow; wrap starts a new row after every
        // two components.
        contentPane.setLayout(new MigLayout("wrap,fill", "[label][fill,grow]"));

        contentPane.add(new JLabel("Registered Name:"));
        contentPane.add(tName);

        contentPane.add(new JLabel("License Key:"));
        contentPane.add(tSerial);

        // Both buttons share one centred cell that spans the row; the cancel and ok tags let
        // MigLayout order them by platform convention.
        contentPane.add(bCancel, "tag cancel,split 2,span,center");
        contentPane.add(bRegister, "tag ok");

        bCancel.addActionListener(new CloseDialogListener(this));
        bRegister.addActionListener(new RegisterActionListener(this));

        pack();

        // Offsets the dialog 20 pixels right and down from the parent's corner; with no parent,
        // the default location stays.
        if (parent != null) {
            Point newLocation = new Point(parent.getLocation());
            newLocation.translate(20, 20);
            this.setLocation(newLocation);
        }

        getRootPane().setDefaultButton(bRegister);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        getRootPane().getActionMap().put("escape", new RegisterFrameClosure3(this));
    }

    public static void main(String[] args) {
        RegisterFrame f = new RegisterFrame(null);
        f.setVisible(true);
    }
}
