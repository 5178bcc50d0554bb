/*
 * An event notifier that casts the listener to ModelListener2 and the event to ModelEvent, then
 * calls modelChanged.
 */
package com.xk72.charles.model;

import com.xk72.lib.EventNotifier;

import java.util.EventListener;
import java.util.EventObject;

final class ModelChangedDispatcher implements EventNotifier
{
    @Override
    public final void dispatch(EventListener l, EventObject e)
    {
        ((ModelListener2) l).modelChanged((ModelEvent) e);
    }
}
