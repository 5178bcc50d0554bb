package com.xk72.charles.model;

import com.xk72.lib.EventNotifier;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Passes a descendant-changed event to a ModelListener. Any other listener type fails
 * the cast.
 */
final class DescendantChangedNotifier implements EventNotifier {

	@Override
	public final void dispatch(EventListener listener, EventObject event) {
		ModelListener modelListener = (ModelListener) listener;
		modelListener.modelDescendantChanged((ModelEvent) event);
	}

}
