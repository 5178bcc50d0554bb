/*
 * Forwards a model event to its listener by casting the listener to ModelListener2 and calling its
 * child-added callback.
 */
package com.xk72.charles.model;

import com.xk72.lib.EventNotifier;

import java.util.EventListener;
import java.util.EventObject;

final class ChildAddedDispatcher implements EventNotifier {
    @Override
    public final void dispatch(EventListener listener, EventObject evt) {
        ((com.xk72.charles.model.ModelListener2) listener).modelChildAdded((ModelEvent) evt);
    }
}
