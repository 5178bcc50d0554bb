package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * Delivers an event to each listener in turn on the calling thread. A null list has no listeners.
 */
public final class SimpleEventDispatcher implements EventDispatcher {

    @Override
    public void dispatch(final EventObject event, final EventNotifier notifier, final List<? extends EventListener> listeners) {
        if (listeners != null) {
            for (final EventListener listener : listeners) {
                notifier.dispatch(listener, event);
            }
        }
    }

}
