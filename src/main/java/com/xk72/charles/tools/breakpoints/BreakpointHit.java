/*
 * Holds one intercepted transaction while it waits at a breakpoint, with flags for done, edited
 * and aborted. A proxy thread waits on the object's monitor until it is done. A UI action sets
 * edited or aborted, calls complete, then calls notifyAll under the same monitor. Change listeners
 * registered here are told when complete runs.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.model.Transaction;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.eclipse.jdt.annotation.NonNull;

public class BreakpointHit {
    /**
     * Created lazily by the first addChangeListener.
     */
    private transient EventListenerList listeners;
    private transient ChangeEvent changeEvent;
    private final @NonNull Transaction transaction;
    private boolean done;
    private boolean edited;
    private boolean aborted;
    // 1 for a request breakpoint, 2 for a response breakpoint
    private final int type;

    public BreakpointHit(@NonNull Transaction transaction, int type) {
        this.type = type;
        this.transaction = transaction;
    }

    public final synchronized void addChangeListener(@NonNull ChangeListener listener) {
        if (listeners == null) {
            listeners = new EventListenerList();
        }

        listeners.add(ChangeListener.class, listener);
    }

    public final synchronized void removeChangeListener(@NonNull ChangeListener listener) {
        if (listeners != null) {
            listeners.remove(ChangeListener.class, listener);
        }
    }

    @Override
    public String toString() {
        return this.transaction.toString();
    }

    public final boolean isDone() {
        return done;
    }

    // Marks the breakpoint resolved and notifies the change listeners
    public final void complete() {
        // Set before notifying so listeners already see the hit as done.
        this.done = true;
        Object[] listenerList;
        // Walks the pair array backwards. Even slots hold the listener class and odd slots hold
        // the listener, so the last registered listener is notified first.
        for (int i = (listenerList = listeners.getListenerList()).length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == ChangeListener.class) {
                // One event object is created lazily and reused for every notification.
                if (this.changeEvent == null) this.changeEvent = new ChangeEvent(this);
                ((ChangeListener) listenerList[i + 1]).stateChanged(this.changeEvent);
            }
        }
    }

    public final @NonNull Transaction getTransaction() {
        return this.transaction;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean isEdited() {
        return edited;
    }

    public final void markEdited() {
        this.edited = true;
    }

    public final boolean isAborted() {
        return aborted;
    }

    public final void abort() {
        this.aborted = true;
    }
}
