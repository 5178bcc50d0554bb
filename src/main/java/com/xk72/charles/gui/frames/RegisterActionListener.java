/*
 * Handles the Register button. It validates the trimmed name and key, shows the validator's
 * message if validation fails, or on success stores both in the registration configuration and
 * exits the application.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.LicenseValidator;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RegisterActionListener implements ActionListener {

    private RegisterFrame frame;

    RegisterActionListener(RegisterFrame f) {
        this.frame = f;
    }

    public final void actionPerformed(ActionEvent e) {
        final String name = frame.tName.getText().trim();
        final String key = frame.tSerial.getText().trim();

        // If either field is empty after trimming, the click does nothing and shows no message.
        if (name.length() > 0 && key.length() > 0) {
            // A null result means the key was accepted; any other value is the message shown to
            // the user.
            final String errorMessage = LicenseValidator.validate(name, key);
            if (errorMessage != null) {
                ExtendedJOptionPane.showMessage(frame, errorMessage, "Charles Registration", JOptionPane.WARNING_MESSAGE);
            } else {
                ExtendedJOptionPane.showMessage(frame, "Thank you for registering. Charles will now close. Please start Charles again to continue.", "Charles Registration", JOptionPane.INFORMATION_MESSAGE);

                CharlesContext c = CharlesContext.getInstance();

                c.getConfiguration().getRegistrationConfiguration().setName(name);
                c.getConfiguration().getRegistrationConfiguration().setKey(key);

                // Exits with status 0; the message shown first tells the user to restart.
                c.exit(0, true);
            }
        }
    }
}
