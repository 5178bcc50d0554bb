/*
 * Swing action that publishes the nodes selected in the session frame's active navigator, reading
 * the selection when fired and passing it, with the same event, to a new PublishAction.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.PublishAction;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure8 extends AbstractAction {
			

			final AbstractSessionFrame sessionFrame;
			
			
			AbstractSessionFrameClosure8(final AbstractSessionFrame sessionFrame, final String name) {
				super(name);
				this.sessionFrame = sessionFrame;
			}

			
			@Override
			public void actionPerformed(final ActionEvent e) {
		        final ModelNode[] selectedNodes = sessionFrame.activeNavigator().getSelectedObjects();
		        new PublishAction(selectedNodes).actionPerformed(e);
		    }
		}
