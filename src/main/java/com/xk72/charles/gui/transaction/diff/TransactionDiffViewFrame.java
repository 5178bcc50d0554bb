/*
 * Transaction view frame that compares two transactions through a DiffViewer built from two
 * GeneralViewer panes, with a DiffViewerPane controlling the tab container. setContent takes a
 * pair of transactions, clones the first and attaches the second to the clone as the
 * "Transaction.Diff" property, then shows the clone as the frame's only model node. Refresh and
 * each successful save also refresh the pane, and the View menu binds overview, request and
 * response to the menu shortcut key with 1, 2 and 3.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.menus.ViewMenu;
import com.xk72.charles.gui.session.nodelist.NodeSelector;
import com.xk72.charles.gui.transaction.diff.viewers.DiffViewer;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.gui.transaction.general.GeneralViewer;
import com.xk72.charles.gui.transaction.tabs.TransactionViewerTabs;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Frame to view the diff of two transactions.
 */
public class TransactionDiffViewFrame extends TransactionViewFrame {
    /**
     * Created in the constructor over the same container that holds the diff viewer.
     */
    TransactionViewerTabs controller;

    private final AbstractAction requestAction = new TransactionDiffViewFrameClosure2(this, "Request");

    private final AbstractAction responseAction = new TransactionDiffViewFrameClosure3(this, "Response");

    public TransactionDiffViewFrame(final NodeSelector selector) {
        super(selector);
        this.viewer = new DiffViewer(new GeneralViewer(), new GeneralViewer());
        // The viewer's component is added to the container before the pane is built over that
        // container.
        this.container.add(this.viewer.getComponent(), this.viewer.getTitle());
        this.controller = new DiffViewerPane(this, this.container);
    }

    @Override
    public final void refresh() {
        // The superclass refreshes first, then the pane.
        super.refresh();
        this.controller.refresh();
    }

    @Override
    public final boolean save() {
        // Only a successful save triggers a refresh.
        if (super.save()) {
            refresh();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final void setContent(final @NonNull Object o) {
        // Expects at least two ModelNode entries, both Transactions: index 0 is shown and index 1
        // is compared against. A shorter array or other types fail at the indexing or the casts.
        final ModelNode[] nodes = (ModelNode[])o;
        final Transaction text = (Transaction)nodes[0];
        final Transaction compareText = (Transaction)nodes[1];
        final Transaction masterTransaction = (Transaction)text.clone();
        // The compared transaction is reachable only through this property, since the clone
        // becomes the only model node.
        masterTransaction.putProperty("Transaction.Diff", compareText);
        showTransaction(masterTransaction);
        setModelNodes(new ModelNode[]{masterTransaction});
    }

    @Override
    protected final void addMenuItems(final ViewMenu viewMenu) {
        // overviewAction comes from the superclass; the request and response actions belong to
        // this frame.
        viewMenu.add(this.overviewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(this.requestAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(this.responseAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

}
