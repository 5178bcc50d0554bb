/*
 * Presents common and unique transaction viewers together through one TransactionViewerSwitcher.
 * The constructor merges both lists into the switcher's order, maps the default viewer to its
 * index there, and adds a popup mouse listener to every viewer. setNodes turns the first node into
 * a Transaction and passes it to the switcher with the subclass's getModel value; getTable,
 * selectHit and createPanel also forward to the switcher.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.jdt.annotation.NonNull;

public abstract class TransactionCombinedPanel extends NamedViewerPanel {

    private final TransactionViewerSwitcher switcher;

    public TransactionCombinedPanel(@NonNull String title, List<TransactionViewer> commonTabs, List<TransactionViewer> uniqueTabs, boolean includeRawFirst) {
        // The default is the first unique tab, else the first common tab, else null, in which case
        // no default index is set.
        this(title, commonTabs, uniqueTabs, !uniqueTabs.isEmpty()? uniqueTabs.get(0) : (!commonTabs.isEmpty()? commonTabs.get(0) : null), includeRawFirst);
    }

    public TransactionCombinedPanel(@NonNull String title, List<TransactionViewer> commonTabs, List<TransactionViewer> uniqueTabs, TransactionViewer defaultViewer, boolean includeRawAsWell) {
        super(title);

        // Common tabs come first, so a unique tab's switcher index is its own index plus
        // commonTabs.size(); for example, common [A, B] and unique [C, D] with default D give 1 +
        // 2 = 3.
        final List<TransactionViewer> transactionViewers = new ArrayList<TransactionViewer>(commonTabs.size() + uniqueTabs.size());

        transactionViewers.addAll(commonTabs);
        transactionViewers.addAll(uniqueTabs);

        switcher = new TransactionViewerSwitcher(transactionViewers, includeRawAsWell);
        if (defaultViewer != null) {
            int index = commonTabs.indexOf(defaultViewer);
            if (index != -1) {
                switcher.setDefaultViewerIndex(index);
            } else {
                // A viewer present in both lists takes its common index; one in neither list
                // leaves the switcher's default untouched.
                index = uniqueTabs.indexOf(defaultViewer);
                if (index != -1) switcher.setDefaultViewerIndex(index + commonTabs.size());
            }
        }

        // show each viewer's popup menu on a popup trigger
        for (final TransactionViewer transactionViewer : transactionViewers) {
            transactionViewer.addViewerMouseListener(new ViewerPopupMouseListener(transactionViewer));
        }
    }

    @Override
    public final void getTable() {
        switcher.clearViewers();
    }

    @Override
    public final @NonNull JComponent createButtonPanel() {
        final JComponent buttons = switcher.getComponent();

        // When the inherited component is set, it sits above the switcher's buttons; either way,
        // the returned component carries this panel as its client property.
        if (component != null) {
            final JPanel panel = new JPanel(new BorderLayout());
            panel.setOpaque(false);
            panel.add(component, BorderLayout.NORTH);
            panel.add(buttons, BorderLayout.CENTER);
            panel.putClientProperty("com.xk72.charles.gui.transaction.TransactionViewerPanel", this);
            return panel;

        } else {
            buttons.putClientProperty("com.xk72.charles.gui.transaction.TransactionViewerPanel", this);
            return buttons;
        }
    }

    @Override
    public final void setNodes(@NonNull ModelNode @NonNull [] nodes) {
        Transaction transaction = null;

        // Only nodes[0] is read; a TransactionSource is unwrapped to its source, and any other
        // node type is rejected.
        if (nodes[0] instanceof Transaction) {
            transaction = (Transaction)nodes[0];
        } else if (nodes[0] instanceof TransactionSource) {
            transaction = ((TransactionSource)nodes[0]).getSource();
        } else {
            throw new IllegalArgumentException("TransactionCombinedPanel received incompatible node: " + nodes[0].getClass().getName());
        }

        showTransaction(transaction, getModel());
    }

    protected abstract int getModel();

    public final void showTransaction(Transaction transaction, int model) {
        switcher.setTransaction(transaction, model);
    }

    @Override
    public final void selectHit(final ModelNodeHit node) {
        switcher.selectHit(node);
    }

    public final boolean createPanel() {
        return switcher.canSwitchViewer();
    }
}
