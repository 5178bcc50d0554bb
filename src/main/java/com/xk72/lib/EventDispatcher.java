package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * Delivers an event to a list of listeners through a notifier.
 */
public interface EventDispatcher {

    void dispatch(EventObject event, EventNotifier notifier, List<? extends EventListener> listeners);

}
