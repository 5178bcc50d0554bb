/*
 * Swing action that runs an advanced repeat on the nodes selected in the session frame's active
 * navigator, reading the selection when fired and passing it, with the same event, to a new
 * AdvancedRepeatAction.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure5 extends AbstractAction {


			final AbstractSessionFrame sessionFrame;

			AbstractSessionFrameClosure5(final AbstractSessionFrame sessionFrame, final String name) {
				super(name);
				this.sessionFrame = sessionFrame;
			}
			
			@Override
			public void actionPerformed(final ActionEvent e) {
		        final ModelNode[] selectedNodes =  sessionFrame.activeNavigator().getSelectedObjects();
		        new AdvancedRepeatAction(selectedNodes).actionPerformed(e);
		    }
		}
