/*
 * Re-checks the panel's value regex whenever text is inserted into or removed from the watched
 * document, so the error message follows each edit.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class MatchValueListener implements DocumentListener {
    private RewriteRulePanel panel;

    MatchValueListener(RewriteRulePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {}

    @Override
    public final void insertUpdate(DocumentEvent e) {
        panel.validateValueRegex();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        panel.validateValueRegex();
    }
}
