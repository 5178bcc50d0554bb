/*
 * Places a given panel in a resizable dialog owned by the main frame, adds escape-key binding and
 * the shared dialog setup, sizes it with pack(), and centres it on its owner after construction
 * and whenever packed() is called.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.PackAwareJDialog;
import com.xk72.charles.gui.utils.ResultListDialogs;

import java.awt.Component;

public class InformationJDialog extends PackAwareJDialog {
    public InformationJDialog(final String title, final boolean modal, final Component messagePanel) {
        super(CharlesFrame.getMainFrame(), title, modal);

        getContentPane().add(messagePanel);
        ResultListDialogs.bindEscapeKey(this);
        ResultListDialogs.configureDialog(this);

        setResizable(true);
        pack();
        setLocationRelativeTo(getOwner());
    }

    protected void packed() {
        setLocationRelativeTo(getOwner());
    }
}
