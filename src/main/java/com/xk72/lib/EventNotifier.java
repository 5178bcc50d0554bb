package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Delivers one event to one listener by calling the listener's method for that kind of event.
 */
public interface EventNotifier {

    void dispatch(EventListener listener, EventObject event);

}
