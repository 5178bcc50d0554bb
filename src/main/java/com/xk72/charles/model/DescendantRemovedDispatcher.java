/*
 * Forwards a model event to its listener by casting the listener to ModelListener and calling its
 * descendant-removed callback.
 */
package com.xk72.charles.model;

import com.xk72.lib.EventNotifier;

import java.util.EventListener;
import java.util.EventObject;

final class DescendantRemovedDispatcher implements EventNotifier {
    @Override
    public final void dispatch(EventListener listener, EventObject evt) {
        ((com.xk72.charles.model.ModelListener) listener).modelDescendantRemoved((ModelEvent) evt);
    }
}
