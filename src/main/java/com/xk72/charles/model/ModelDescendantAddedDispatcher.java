/*
 * An event notifier that casts the listener to ModelListener and the event to ModelEvent, then
 * calls modelDescendantAdded.
 */
package com.xk72.charles.model;

import com.xk72.lib.EventNotifier;

import java.util.EventListener;
import java.util.EventObject;

final class ModelDescendantAddedDispatcher implements EventNotifier
{
    @Override
    public final void dispatch(EventListener l, EventObject e)
    {
        ((ModelListener) l).modelDescendantAdded((ModelEvent) e);
    }
}
