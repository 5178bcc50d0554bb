/*
 * Holds one node's highlight level and steps it down on a Swing timer, repainting the node's row
 * on each tick.
 */
package com.xk72.charles.gui.lib.tree;

import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

final class HighlightFade {

    private final JTree tree;

    public volatile float level = 0;

    private Timer timer = null;

    HighlightFade(JTree tree) {
        this.tree = tree;
    }

    public final synchronized void startFade(TreePath path) {
        level = 1;
        // A repeat call while a fade is running only resets the level; the running timer keeps its
        // first path.
        if (timer == null) {
            timer = new Timer(0, new FadeStepListener(this, path));
            timer.setDelay(50);
            timer.setRepeats(true);
            timer.start();
        }
    }

    final synchronized void fadeStep(TreePath path) {
        if (level < 0.01) {
            level = 0;
            timer.stop();
            timer = null;
        }
        // Starting from 1, steps of 0.025 every 50 ms take about 40 ticks, roughly two seconds,
        // before the timer stops.
        level -= 0.025f;

        Rectangle bounds = tree.getUI().getPathBounds(tree, path);
        if (bounds != null)
            tree.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
    }

}
