/*
 * Swing action, labelled with the given name, that selects the first tab (index 0) of the session
 * frame's navigator tabs and then calls updateNavigation.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure2 extends AbstractAction {

			final AbstractSessionFrame sessionFrame;

			AbstractSessionFrameClosure2(final AbstractSessionFrame sessionFrame, final String name) {
				super(name);
				this.sessionFrame = sessionFrame;
			}
			
			@Override
			public void actionPerformed(final ActionEvent e) {
				sessionFrame.navTabs.setSelectedIndex(0);
				sessionFrame.updateNavigation();
			}
		}
