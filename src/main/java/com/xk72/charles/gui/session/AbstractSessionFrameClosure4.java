/*
 * Swing action that repeats the nodes selected in the session frame's active navigator, reading
 * the selection when the action fires and passing it, with the same event, to a new RepeatAction.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure4 extends AbstractAction {
			
		
			final AbstractSessionFrame sessionFrame;

			AbstractSessionFrameClosure4(final AbstractSessionFrame sessionFrame, final String name) {
				super(name);
				this.sessionFrame = sessionFrame;
			}
			
			@Override
			public void actionPerformed(final ActionEvent e) {
		        final ModelNode[] selectedNodes = sessionFrame.activeNavigator().getSelectedObjects();
		        new RepeatAction(selectedNodes).actionPerformed(e);
		    }
		}
