/*
 * Supplies the diff-capable viewers for each tab group of TransactionViewerTabs and notifies the
 * owning diff frame when the tabs change. amfRequestViewers and bodyViewers return the same six
 * viewers in the same order, and amfResponseViewers and headerViewers both return a single
 * HeadersDiffViewer. Every call builds new viewer instances.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.transaction.diff.viewers.HeadersDiffViewer;
import com.xk72.charles.gui.transaction.diff.viewers.TextDiffViewer;
import com.xk72.charles.gui.transaction.tabs.TransactionViewerTabs;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AmfDiffBodyViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.DiffTreeBodyViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufBodyViewer;
import com.xk72.charles.gui.transaction.viewers.xml.DiffXmlViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlBodyViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;

final class DiffViewerPane extends TransactionViewerTabs {

    /**
     * Frame that is told through updateTabs whenever the tab set changes.
     */
    private TransactionDiffViewFrame owner;

    DiffViewerPane(TransactionDiffViewFrame frame, JTabbedPane tabbedPane) {
        super(tabbedPane);
        owner = frame;
    }

    @Override
    protected final void onTabsChanged() {
        owner.updateTabs();
    }

    @Override
    protected final List<TransactionViewer> amfRequestViewers() {
        // A new mutable list is returned on each call, so one caller's changes do not reach
        // another.
        ArrayList<TransactionViewer> list = new ArrayList<TransactionViewer>();
        list.add(new TextDiffViewer());
        list.add(new XmlBodyViewer());
        list.add(new DiffXmlViewer());
        list.add(new AmfDiffBodyViewer());
        list.add(new DiffTreeBodyViewer());
        list.add(new ProtobufBodyViewer());
        return list;
    }

    @Override
    protected final List<TransactionViewer> amfResponseViewers() {
        // singletonList is immutable, unlike the lists built for bodies and AMF requests, so
        // callers must not add to it.
        return Collections.<TransactionViewer>singletonList(new HeadersDiffViewer());
    }

    @Override
    protected final List<TransactionViewer> bodyViewers() {
        ArrayList<TransactionViewer> list = new ArrayList<TransactionViewer>();
        list.add(new TextDiffViewer());
        list.add(new XmlBodyViewer());
        list.add(new DiffXmlViewer());
        list.add(new AmfDiffBodyViewer());
        list.add(new DiffTreeBodyViewer());
        list.add(new ProtobufBodyViewer());
        return list;
    }

    @Override
    protected final List<TransactionViewer> headerViewers() {
        return Collections.<TransactionViewer>singletonList(new HeadersDiffViewer());
    }
}
