/*
 * Document listener that calls its scheduler's flushIfDue on every insert, removal or attribute
 * change. Any text edit gives the FlushScheduler a chance to flush, while the scheduler decides
 * the timing.
 */
package com.xk72.charles.gui.helper;

import com.xk72.util.FlushScheduler;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentUpdateListener implements DocumentListener {
    private FlushScheduler flushScheduler;

    DocumentUpdateListener(final FlushScheduler flushScheduler) {
        this.flushScheduler = flushScheduler;
    }

    public final void changedUpdate(final DocumentEvent documentEvent) {
        this.flushScheduler.flushIfDue();
    }

    public final void insertUpdate(final DocumentEvent documentEvent) {
        this.flushScheduler.flushIfDue();
    }

    public final void removeUpdate(final DocumentEvent documentEvent) {
        this.flushScheduler.flushIfDue();
    }
}
