/*
 * Session window for validation results. It routes a single selected ValidatorTransaction or Path
 * to its own viewer and a multiple selection to a summary viewer. It also shows transaction or
 * multi-node popup menus and keeps the title showing the invalid count and progress. Of the
 * switchboard's selection actions, only the repeat action gets a delegate, which repeats and
 * revalidates the selection.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.actions.DelegatingAction;
import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.gui.session.popups.ValidatorMultipleNodePopupMenu;
import com.xk72.charles.gui.session.popups.ValidatorTransactionPopupMenu;
import com.xk72.charles.gui.transaction.actions.RepeatAndValidateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.validator.ValidatorSession;
import com.xk72.charles.validator.ValidatorStatisticsVisitor;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.eclipse.jdt.annotation.NonNull;

public class ValidatorSessionFrame extends AbstractSessionFrame {
    /**
     * Shared by all frames and incremented for each unnamed session, giving titles such as
     * "Validation 1", then "Validation 2".
     */
    private static int frameCount = 1;

    private ValidatorTransactionViewFrame transactionViewer;
    private ValidatorFrame pathViewer;
    private ValidatorTextViewer summaryViewer;

    public ValidatorSessionFrame(ValidatorSession session, File fileName) {
        super(session, fileName);
    }

    public ValidatorSessionFrame(ValidatorSession session) {
        super(session, "Validation " + frameCount++);
    }

    @Override
    public void select(ModelNodeHit hit) {
        super.select(hit);
        transactionViewer.selectHit(hit);
    }

    @Override
    protected void init() {
        transactionViewer = new ValidatorTransactionViewFrame(this);
        pathViewer = new ValidatorFrame(this);
        summaryViewer = new ValidatorTextViewer(this);

        super.init();
    }

    @Override
    protected void viewModelNode(@NonNull ModelNode node) {
        // Node types other than these two leave the current view panel unchanged.
        if (node instanceof ValidatorTransaction) {
            transactionViewer.showNode(node);
            setCurrentViewPanel(transactionViewer);
        }
        else if (node instanceof Path) {
            pathViewer.showNode(node);
            setCurrentViewPanel(pathViewer);
        }
    }

    @Override
    protected void viewModelNodes(@NonNull ModelNode @NonNull [] nodes) {
        summaryViewer.showNodes(nodes);
        setCurrentViewPanel(summaryViewer);
    }

    @Override
    protected void setTitleFromName(String name) {
        // The counts are recomputed by a fresh statistics pass over the session each time the
        // title is set.
        ValidatorStatisticsVisitor visitor = new ValidatorStatisticsVisitor();
        session.accept(visitor);
        // For example, 3 of 8 complete gives 37.5, rounded to 38, so with 2 invalid the title ends
        // "(2 invalid, 38% complete)". With a total of 0 the division yields NaN, which Math.round
        // turns into 0, so the title shows 0% complete.
        int percentComplete = (int)Math.round(((double)visitor.getCompleteCount() * 100D / (double)visitor.getTotalCount()));

        if (percentComplete < 100) {
            super.setTitleFromName(name + " (" + visitor.getInvalidCount() + " invalid, " + percentComplete + "% complete)");
        }
        else {
            super.setTitleFromName(name + " (" + visitor.getInvalidCount() + " invalid)");
        }
    }

    @Override
    protected boolean showPopup(@NonNull ModelNode @NonNull [] nodes, NavigatorBase<ModelNode> navigator, MouseEvent e) {
        // Always returns true. Only a single ValidatorTransaction gets the transaction menu; any
        // other single node, and any multi-node selection, gets the multiple-node menu.
        if (nodes.length == 1) {
            ModelNode node = nodes[0];
            if (node instanceof ValidatorTransaction) {
                new ValidatorTransactionPopupMenu((ValidatorTransaction)node, navigator).show(e);
                return true;
            }
            else {
                new ValidatorMultipleNodePopupMenu(nodes, navigator).show(e);
                return true;
            }
        }
        else {
            new ValidatorMultipleNodePopupMenu(nodes, navigator).show(e);
            return true;
        }
    }

    @Override
    protected void switchSelectionActions() {
        super.switchSelectionActions();

        // When the switchboard does not accept this frame, only the base switching happens.
        if (!actionSwitchboard.accepts(this)) {
            return;
        }

        DelegatingAction repeatAction = actionSwitchboard.getAction("repeatTransactionAction");
        DelegatingAction composeAction = actionSwitchboard.getAction("compose");
        DelegatingAction composeNewAction = actionSwitchboard.getAction("composeNew");
        DelegatingAction validateAction = actionSwitchboard.getAction("validateTransactionAction");
        DelegatingAction publishAction = actionSwitchboard.getAction("publishTransactionAction");

        ModelNode[] nodes = activeNavigator().getSelectedObjects();
        // do we have a selection?
        if (nodes != null) {
            // With a selection, only the repeat action is enabled, delegating to
            // repeat-and-validate; compose, compose-new, validate and publish get no delegate
            // either way.
            repeatAction.setDelegate(repeatAndValidateTransactionAction);
            composeAction.setDelegate(null);
            composeNewAction.setDelegate(null);
            validateAction.setDelegate(null);
            publishAction.setDelegate(null);
        }
        else {
            repeatAction.setDelegate(null);
            composeAction.setDelegate(null);
            composeNewAction.setDelegate(null);
            validateAction.setDelegate(null);
            publishAction.setDelegate(null);
        }
    }

    /**
     * Reads the selection when triggered, not when the delegate was set, and passes it to
     * RepeatAndValidateAction.
     */
    private final Action repeatAndValidateTransactionAction = new AbstractAction("Repeat & Validate") {
        @Override
        public void actionPerformed(ActionEvent e) {
            ModelNode[] nodes = activeNavigator().getSelectedObjects();
            new RepeatAndValidateAction(nodes).actionPerformed(e);
        }
    };
}
