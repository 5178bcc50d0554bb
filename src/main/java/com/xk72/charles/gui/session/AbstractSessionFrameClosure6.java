/*
 * Swing action that opens a compose action for each node selected in the active navigator.
 * Transactions, and the transactions behind editable transactions, go to TransactionComposeAction,
 * paths go to PathComposeAction, and other node types are ignored. When nothing was composed,
 * ComposeNewAction runs for the frame's session instead.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.actions.ComposeNewAction;
import com.xk72.charles.gui.transaction.actions.PathComposeAction;
import com.xk72.charles.gui.transaction.actions.TransactionComposeAction;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AbstractSessionFrameClosure6 extends AbstractAction {

			final AbstractSessionFrame sessionFrame;

			AbstractSessionFrameClosure6(final AbstractSessionFrame sessionFrame, final String name) {
				super(name);
				this.sessionFrame = sessionFrame;
			}
			
			@Override
			public void actionPerformed(final ActionEvent event) {
		        final ModelNode[] selectedNodes = sessionFrame.activeNavigator().getSelectedObjects();
		        boolean actionPerformed = false;
		        // When the bit tested as altDown is set, the selection is ignored and only
		        // ComposeNewAction runs below.
		        final boolean altDown = (event.getModifiers() & 0x200) != 0;
		        if (!altDown && selectedNodes != null) {
		            boolean editedTxViewReset = false;
		        	for (final ModelNode selectedNode : selectedNodes) {
		        		if (selectedNode instanceof Transaction) {
		        			new TransactionComposeAction((Transaction)selectedNode).actionPerformed(event);
		        			actionPerformed = true;
		        		} else if (selectedNode instanceof Path) {
		        			new PathComposeAction((Path)selectedNode).actionPerformed(event);
		        			actionPerformed = true;
		        		} else if (selectedNode instanceof EditableTransaction) {
		        			// Pending edits in the current view panel are committed at most once
		        			// per invocation, before the first editable transaction is composed; a
		        			// null panel skips the commit.
		        			if (!editedTxViewReset && sessionFrame.currentViewPanel != null) {
		        				sessionFrame.currentViewPanel.commitEdits();
		        				editedTxViewReset = true;
		        			}
		        			new TransactionComposeAction(((EditableTransaction) selectedNode).getTransaction()).actionPerformed(event);
		        			actionPerformed = true;
		        		}
		        	}
		        }
		        // False here when altDown is set, the selection is null or empty, or no node is a
		        // Transaction, Path or EditableTransaction.
		        if (!actionPerformed)
		        	new ComposeNewAction(sessionFrame.session).actionPerformed(event);
		    }
		}
