/*
 * Closes the registration dialog when its Cancel button is pressed by disposing it, which releases
 * its native window resources.
 */
package com.xk72.charles.gui.frames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {

    private RegisterFrame frame;

    CloseDialogListener(RegisterFrame f) {
        this.frame = f;
    }

    public final void actionPerformed(ActionEvent e) {
        frame.dispose();
    }
}
