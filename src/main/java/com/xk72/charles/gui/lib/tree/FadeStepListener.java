/*
 * Timer callback that passes each tick to its HighlightFade's fadeStep, using the path fixed when
 * the listener was made.
 */
package com.xk72.charles.gui.lib.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreePath;

final class FadeStepListener implements ActionListener {

    private TreePath path;
    private HighlightFade fade;

    FadeStepListener(HighlightFade fade, TreePath path) {
        this.fade = fade;
        this.path = path;
    }

    public final void actionPerformed(ActionEvent e) {
        fade.fadeStep(path);
    }
}
