package com.xk72.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * Passes property changes of a long-lived source on to a listener that it holds weakly, so that
 * registering with the source does not keep the listener alive.
 */
public final class ForwardingPropertyChangeListener implements PropertyChangeListener {

    private final WeakReference<PropertyChangeListener> target;

    public ForwardingPropertyChangeListener(final Object source, final PropertyChangeListener target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        final PropertyChangeListener listener = target.get();
        if (listener != null) {
            listener.propertyChange(evt);
        }
    }

}
