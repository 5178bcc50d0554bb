/*
 * Signals a rejected URL: it runs the look and feel's error feedback on the editor's URL field,
 * selects the field's whole text and moves keyboard focus there.
 */
package com.xk72.charles.gui.transaction.editors;

import javax.swing.UIManager;

final class ErrorFeedbackFocusTask implements Runnable {
    private RequestLineEditor target;

    ErrorFeedbackFocusTask(RequestLineEditor editor) {
        this.target = editor;
    }

    @Override
    public final void run() {
        UIManager.getLookAndFeel().provideErrorFeedback(target.urlField);
        target.urlField.selectAll();
        target.urlField.requestFocusInWindow();
    }
}
