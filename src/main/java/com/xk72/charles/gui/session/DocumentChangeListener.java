/*
 * Document listener that calls the session frame's onFilterChanged for every change notification,
 * whether an attribute change, an insertion or a removal, so any edit of the watched document is
 * handled the same way.
 */
package com.xk72.charles.gui.session;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentChangeListener implements DocumentListener {

	private AbstractSessionFrame sessionFrame;

	DocumentChangeListener(final AbstractSessionFrame sessionFrame) {
		this.sessionFrame = sessionFrame;
	}

	@Override
	public final void changedUpdate(final DocumentEvent e) {
		sessionFrame.onFilterChanged();
	}
	
	@Override
	public final void insertUpdate(final DocumentEvent e) {
		sessionFrame.onFilterChanged();
	}
	
	@Override
	public final void removeUpdate(final DocumentEvent e) {
		sessionFrame.onFilterChanged();
	}

}
