/*
 * Session window that creates four view panels and picks one for the current navigator selection:
 * a transaction, editable transaction or path view for a single node and a summary view for
 * several. The panels are built in init before the parent's init runs, and each is cleared and
 * refreshed for a new look and feel together with the frame. Selecting a find hit also queues a
 * runnable on the event thread that shows the hit after the parent has selected it.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.transaction.frames.EditableTransactionFrame;
import com.xk72.charles.gui.transaction.frames.PathFrame;
import com.xk72.charles.gui.transaction.frames.SummaryFrame;
import com.xk72.charles.gui.transaction.frames.TransactionFrame;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.File;

import javax.swing.SwingUtilities;

import org.eclipse.jdt.annotation.NonNull;

public class SessionFrame extends AbstractSessionFrame {
	/**
	 * Shared by every frame and advanced only by the constructor without a file, giving titles
	 * such as Session 1, then Session 2.
	 */
	private static int sessionCounter = 1;

	/**
	 * Package-private, so other classes in this package can reach the transaction panel.
	 */
	TransactionFrame transactionViewPanel;
	private EditableTransactionFrame editableTransactionViewPanel;
	private PathFrame pathViewPanel;
	private SummaryFrame summaryViewPanel;

	public SessionFrame(Session session) {
		super(session, "Session " + sessionCounter++);
	}

	public SessionFrame(Session session, File sessionFile) {
		super(session, sessionFile);
	}

	/**
	 * The panels, the orientation listener and the transaction panel's initial orientation are all
	 * set up before the parent's init is called.
	 */
	protected void init() {
		transactionViewPanel = new TransactionFrame(this);
		editableTransactionViewPanel = new EditableTransactionFrame(this);
		pathViewPanel = new PathFrame(this);
		summaryViewPanel = new SummaryFrame(this);

		addPropertyChangeListener("orientation", new ViewIndexChangeListener(this));
		transactionViewPanel.setOrientation(getOrientation());

		super.init();
	}

	protected void viewModelNode(@NonNull ModelNode node) {
		// Node types other than these three leave the current view panel as it is.
		if(node instanceof Transaction) {
			transactionViewPanel.setNode((Transaction)node);
			setCurrentViewPanel(transactionViewPanel);
		} else if(node instanceof EditableTransaction) {
			editableTransactionViewPanel.setNode((EditableTransaction)node);
			setCurrentViewPanel(editableTransactionViewPanel);
		} else if(node instanceof Path) {
			pathViewPanel.setNode((Path)node);
			setCurrentViewPanel(pathViewPanel);
		}
	}

	protected void viewModelNodes(@NonNull ModelNode @NonNull [] nodes) {
		summaryViewPanel.setNodes(nodes);
		setCurrentViewPanel(summaryViewPanel);
	}

	public void select(ModelNodeHit hit) {
		super.select(hit);
		// Deferred with invokeLater so showing the hit runs after the selection made by the parent
		// has been processed.
		SwingUtilities.invokeLater(new ShowHitRunnable(this, hit));
	}

	protected void clearViewer() {
		transactionViewPanel.clear();
		editableTransactionViewPanel.clear();
		pathViewPanel.clear();
		summaryViewPanel.clear();
		// Each panel is cleared before the parent clears its own viewer state.
		super.clearViewer();
	}

	public void updateUI() {
		// The null checks cover updateUI being called before init has created the panels.
		super.updateUI();
		if(transactionViewPanel != null) SwingUtilities.updateComponentTreeUI(transactionViewPanel.getComponent());
		if(editableTransactionViewPanel != null) SwingUtilities.updateComponentTreeUI(editableTransactionViewPanel.getComponent());
		if(pathViewPanel != null) SwingUtilities.updateComponentTreeUI(pathViewPanel.getComponent());
		if(summaryViewPanel != null) SwingUtilities.updateComponentTreeUI(summaryViewPanel.getComponent());
	}
}
