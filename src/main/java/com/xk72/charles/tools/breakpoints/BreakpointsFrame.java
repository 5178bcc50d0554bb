/*
 * Panel that lists pending breakpoints in a navigator on the left and shows a view of the selected
 * one on the right. Breakpoints go into a shared tree model, and the frame listens to each one.
 * Any change event from a breakpoint removes it, and the frame tries to close itself once none
 * remain. Showing a breakpoint routes it to a request editor or a response editor, or to a
 * transaction view once it is done. The right-hand component is swapped only when the current
 * panel allows replacement.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.MemoryJSplitPane;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.gui.session.NodeList.NodeSelector;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewPanel;
import com.xk72.charles.model.ModelNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BreakpointsFrame extends SavableJPanel implements NodeSelector, ChangeListener {
    /**
     * Request breakpoints use BreakpointEditFrame and response breakpoints use
     * BreakpointEditorPanel; each editor is created once and reused for every breakpoint shown.
     */
    private BreakpointEditorBase requestBreakpointViewPanel = new BreakpointEditFrame();
    private BreakpointEditorBase responseBreakpointViewPanel = new BreakpointEditorPanel();
    private TransactionViewFrame transactionViewFrame = new TransactionViewFrame(this);
    private JSplitPane splitPane;
    private JPanel rightPanel;
    BreakpointsTreeModel builder;
    private TransactionViewPanel currentViewPanel;
    TreeNavigator<BreakpointHit> sequenceNav;

    public BreakpointsFrame() {
        super("Breakpoints");
        // The divider position is stored under the given key and starts at 250 pixels.
        splitPane = new MemoryJSplitPane(JSplitPane.HORIZONTAL_SPLIT, "BreakpointsFrame.DIVIDER_LOCATON", 250);
        add(splitPane, BorderLayout.CENTER);
        builder = new BreakpointsTreeModel();
        sequenceNav = new BreakpointSequenceNavigator(builder);
        // Selection changes in the navigator reach this frame through FrameSelectionListener.
        sequenceNav.addChangeListener(new FrameSelectionListener(this));
        JScrollPane sequenceScroller = new JScrollPane(sequenceNav.getComponent());
        splitPane.add(sequenceScroller);
        rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());
        splitPane.add(rightPanel);
        splitPane.validate();
    }

    @Override
    public Component getInitialFocusComponent() {
        return null;
    }

    @Override
    protected void saveToFile(File file) {
        throw new UnsupportedOperationException("BreakpointsFrame does not support saving");
    }

    @Override
    public boolean select(ModelNode node) {
        throw new UnsupportedOperationException("BreakpointsFrame does not support select node");
    }

    @Override
    public void select(ModelNodeHit hit) {
        throw new UnsupportedOperationException("BreakpointsFrame does not support select node");
    }

    /**
     * Synchronized with removeBreakpoint so the count checks see a consistent model. Only the
     * breakpoint that brings the count to one is selected automatically, and later additions leave
     * the current selection alone.
     */
    public synchronized void addBreakpoint(BreakpointHit breakpoint) {
        builder.addBreakpoint(breakpoint);
        breakpoint.addChangeListener(this);
        if (builder.breakpointCount() == 1) {
            sequenceNav.selectObject(breakpoint);
        }
    }

    public synchronized void removeBreakpoint(BreakpointHit breakpoint) {
        builder.removeBreakpoint(breakpoint);
        breakpoint.removeChangeListener(this);
        // The frame closes once the last breakpoint is gone; if the close is vetoed, the exception
        // is ignored and the frame stays open.
        if (builder.hasNoBreakpoints()) {
            try {
                setClosed(true);
            } catch (PropertyVetoException e) {
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Any change from a breakpoint removes it, whatever the change was; the event source must
        // be a BreakpointHit.
        BreakpointHit breakpoint = (BreakpointHit) e.getSource();
        removeBreakpoint(breakpoint);
    }

    final void showBreakpoint(BreakpointHit breakpoint) {
        // A finished breakpoint is shown read-only through the transaction viewer instead of an
        // editor.
        if (breakpoint.isDone()) {
            transactionViewFrame.showTransaction(breakpoint.getTransaction());
            setCurrentViewPanel(transactionViewFrame);
        } else if (breakpoint.getType() == 1) {
            // type 1 is a request breakpoint
            requestBreakpointViewPanel.setBreakpoint(breakpoint);
            setCurrentViewPanel(requestBreakpointViewPanel);
        } else {
            // Any type other than 1 goes to the response editor.
            responseBreakpointViewPanel.setBreakpoint(breakpoint);
            setCurrentViewPanel(responseBreakpointViewPanel);
        }
    }

    /**
     * Empties the right pane and both editors and forgets the current panel, so the next
     * setCurrentViewPanel call always places a component.
     */
    public void clear() {
        rightPanel.removeAll();
        rightPanel.validate();
        rightPanel.repaint();
        requestBreakpointViewPanel.clear();
        responseBreakpointViewPanel.clear();
        currentViewPanel = null;
    }

    public TransactionViewPanel getCurrentViewPanel() {
        return currentViewPanel;
    }

    public void setCurrentViewPanel(TransactionViewPanel p) {
        // Setting the panel that is already current does nothing.
        if (currentViewPanel != p) {
            TransactionViewPanel previousViewPanel = this.currentViewPanel;
            this.currentViewPanel = p;
            // The new panel is recorded even when the old one refuses replacement, and in that
            // case the old component stays on screen.
            if (previousViewPanel != null && !previousViewPanel.canReplace()) {
                return;
            }

            rightPanel.removeAll();
            // Clearing first leaves a single component in the CENTER slot; validate and repaint
            // make Swing lay out and redraw the change.
            rightPanel.add(p.getComponent(), BorderLayout.CENTER);
            rightPanel.validate();
            rightPanel.repaint();
        }
    }
}
