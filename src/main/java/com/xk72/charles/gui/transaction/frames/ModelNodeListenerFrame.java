/*
 * Keeps a panel registered as a model and descendant listener on whatever node or node array it
 * currently shows, and turns model events into deferred Swing updates. setNode detaches from the
 * value shown before, attaches to the new one, then hands the value to NodePanel. All six event
 * callbacks go through scheduleUpdate, which folds a burst of events into one queued
 * ModelUpdateTask, guarded by the shared scheduled flag.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.nodelist.NodeSelector;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelListener2;
import com.xk72.charles.model.ModelNode;

import javax.swing.SwingUtilities;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ModelNodeListenerFrame extends NodePanel implements ModelListener,
		ModelListener2 {

	protected NodeSelector session;
	
	public ModelNodeListenerFrame(NodeSelector session) {
		this.session = session;
	}

	/**
	 * Accepts null, a single ModelNode or a ModelNode[]; any other type fails the cast.
	 */
	@Override
	protected final void setNode(@Nullable Object node) {
		// unregister old listeners
	    Object currentNode = currentValue();
		if (currentNode != null) {
			if (currentNode instanceof ModelNode[]) {
				removeListeners((ModelNode[])currentNode);
			} else {
				((ModelNode)currentNode).removeModelListener(this);
				((ModelNode)currentNode).removeModelDescendantListener(this);
			}
		}

		// register with node listeners
		if (node != null) {
			if (node instanceof ModelNode[]) {
				// Removing first means a node that is already listened to is not registered twice
				// when the same selection is set again.
				removeListeners((ModelNode[])node);
				for (ModelNode n : (ModelNode[])node) {
					n.addModelListener(this);
					n.addModelDescendantListener(this);
				}
			} else {
				((ModelNode)node).removeModelListener(this);
				((ModelNode)node).removeModelDescendantListener(this);
				((ModelNode)node).addModelListener(this);
				((ModelNode)node).addModelDescendantListener(this);
			}
		}
		super.setNode(node);
	}

	private void removeListeners(ModelNode[] nodes) {
		for (ModelNode n : nodes) {
			n.removeModelListener(this);
			n.removeModelDescendantListener(this);
		}
	}

	boolean scheduled;
	boolean visible;
	boolean dirty;
	
	/**
	 * Synchronized because model events may arrive off the Swing thread. The first event queues a
	 * task; later events, while scheduled is still true, queue nothing and only set dirty when
	 * visible is true.
	 */
	private synchronized void scheduleUpdate() {
		if (!scheduled) {
			scheduled = true;
			SwingUtilities.invokeLater(new ModelUpdateTask(this));
		} else {
			if (visible) {
				dirty = true;
			}
		}
	}

	@Override
	public void modelChanged(ModelEvent evt) {
		scheduleUpdate();
	}

	@Override
	public void modelChildAdded(ModelEvent evt) {
		scheduleUpdate();
	}

	@Override
	public void modelChildRemoved(ModelEvent evt) {
		scheduleUpdate();
	}

	@Override
	public void modelDescendantAdded(ModelEvent evt) {
		scheduleUpdate();
	}

	@Override
	public void modelDescendantChanged(ModelEvent evt) {
		scheduleUpdate();
	}

	@Override
	public void modelDescendantRemoved(ModelEvent evt) {
		scheduleUpdate();
	}
}
