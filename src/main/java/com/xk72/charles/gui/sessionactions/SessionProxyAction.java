/*
 * A proxy hook that sets the proxy's session to the one shown in the selected SessionFrame, and
 * uses the inherited behaviour only when no Charles frame exists.
 */
package com.xk72.charles.gui.sessionactions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.NoCharlesFrameException;
import com.xk72.charles.gui.lib.CharlesFileManager;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;
import com.xk72.charles.hooks.DefaultProxyHook;

public final class SessionProxyAction extends DefaultProxyHook {

	@Override
	protected final void performAction() {
		try {
			CharlesFileManager cp;
			if ((cp = CharlesFrame.getInstance()
					.getSelectedFrame()) != null && cp instanceof SessionFrame) {
				CharlesContext.getInstance().getProxyManager().setSession(
						((SessionFrame) cp).getSession());
			}
			// Returns even when the selected frame is not a session frame, so only
			// NoCharlesFrameException reaches super.performAction.
			return;
		} catch (NoCharlesFrameException e) {
		}
		super.performAction();
	}

	@Override
	protected final Session getSession() {
		Session s;
		// The inherited session wins; the selected session frame is consulted only when it is
		// null.
		if ((s = super.getSession()) == null) {
			try {
				CharlesFileManager cp;
				if ((cp = CharlesFrame.getInstance()
						.getSelectedFrame()) != null && cp instanceof SessionFrame) {
					s = ((SessionFrame) cp).getSession();
				}
			} catch (NoCharlesFrameException e) {
			}
		}
		return s;
	}
}
