/*
 * Property change listener that unboxes the event's new value as an Integer and sets it as the
 * transaction view panel's view index; a non-Integer value fails the cast.
 */
package com.xk72.charles.gui.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ViewIndexChangeListener implements PropertyChangeListener {
	
	private SessionFrame sessionFrame;

	ViewIndexChangeListener(final SessionFrame sessionFrame) {
		this.sessionFrame = sessionFrame;
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent evt) {
        final int viewIndex = (Integer) evt.getNewValue();
        sessionFrame.transactionViewPanel.setViewIndex(viewIndex);
    }

}
