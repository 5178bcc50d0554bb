package com.xk72.charles.model;

import com.xk72.lib.EventDispatcher;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Routes an event to modelDescendantAdded; the listener must be a ModelListener.
 */
final class ModelDescendantAddedDispatcher implements EventDispatcher
{
    @Override
    public final void dispatch(EventListener l, EventObject e)
    {
        ((ModelListener) l).modelDescendantAdded((ModelEvent) e);
    }
}
