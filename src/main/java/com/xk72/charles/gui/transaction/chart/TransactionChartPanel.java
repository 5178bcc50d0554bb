/*
 * Builds a bottom-tabbed pane of four chart tables (timeline, sizes, duration, types) plus the
 * flow chart, and keeps them all in step with a node selection. setNodes passes the same node
 * array to each table model and then to FlowChartPanel. The three transaction tables share one
 * setup: file name renderer in column 1, DefaultChartTableCellRenderer in column 2, and a mouse
 * listener given the NodeSelector. The types table has no such listener, and createButtonPanel
 * returns the tabbed pane itself.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.CharlesTabbedPane;
import com.xk72.charles.gui.session.SequenceNavigator.NodeSelector;
import com.xk72.charles.gui.transaction.TransactionPanelContract;
import com.xk72.charles.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.xk72.charles.gui.transaction.lib.TransactionTableMouseListener;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.model.ModelNode;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public final class TransactionChartPanel implements TransactionPanelContract {
    private ChartTimelineTableModel timelineModel;
    private ChartSizeTableModel sizeModel;
    private ChartDurationTableModel durationModel;
    private ChartTypeTableModel typeModel;
    private FlowChartPanel flowPanel;
    private final @NonNull JTabbedPane tabs;
    /**
     * Passed to the mouse listener of each transaction table.
     */
    private final NodeSelector session;
    
    public TransactionChartPanel(NodeSelector session) {
        this.session = session;
        tabs = new CharlesTabbedPane(JTabbedPane.BOTTOM);
        UIUtils.styleTabs(tabs);
        // Stores this object as a client property on the tab pane, so code holding only the
        // component can look it up under that key.
        tabs.putClientProperty("com.xk72.charles.gui.transaction.TransactionViewerPanel", this);
        
        timelineModel = new ChartTimelineTableModel();
        final JTable timelineTable = new ChartJTable.ThreeCol(timelineModel, "ChartPanel.TIMELINE_TABLE_COLUMN_STATES");
        UIUtils.prepare(timelineTable);
        // Setting renderers on columns 1 and 2 needs the column model to hold at least three
        // columns, or getColumn throws.
        timelineTable.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        timelineTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        timelineTable.setShowVerticalLines(false);
        TableUtils.styleTable(timelineTable);
        timelineTable.addMouseListener(new TransactionTableMouseListener(timelineTable, session));
        
        final JScrollPane timelinePane = new JScrollPane(timelineTable);
        UIUtils.prepare(timelinePane);
        tabs.add(timelinePane, "Timeline");

        sizeModel = new ChartSizeTableModel();
        final JTable sizeTable = new ChartJTable.ThreeCol(sizeModel, "ChartPanel.SIZE_TABLE_COLUMN_STATES");
        UIUtils.prepare(sizeTable);
        sizeTable.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        sizeTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
        sizeTable.setShowVerticalLines(false);
        TableUtils.styleTable(sizeTable);
        sizeTable.addMouseListener(new TransactionTableMouseListener(sizeTable, session));
        
        final JScrollPane sizePane = new JScrollPane(sizeTable);
        UIUtils.prepare(sizePane);
        tabs.add(sizePane, "Sizes");

        durationModel = new ChartDurationTableModel();
        final JTable durationTable = new ChartJTable.ThreeCol(durationModel, "ChartPanel.DURATION_TABLE_COLUMN_STATES");
        UIUtils.prepare(durationTable);
        durationTable.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        durationTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        durationTable.setShowVerticalLines(false);
        TableUtils.styleTable(durationTable);
        durationTable.addMouseListener(new TransactionTableMouseListener(durationTable, session));
        
        final JScrollPane durationPane = new JScrollPane(durationTable);
        UIUtils.prepare(durationPane);
        tabs.add(durationPane, "Duration");

        typeModel = new ChartTypeTableModel();
        final JTable typeTable = new ChartJTable.TwoCol(typeModel, "ChartPanel.TYPE_TABLE_COLUMN_STATES");
        UIUtils.prepare(typeTable);
        // Column 0 shows the MIME type with its icon; this table gets no
        // TransactionTableMouseListener.
        typeTable.getColumnModel().getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
        typeTable.getColumnModel().getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
        typeTable.setShowVerticalLines(false);
        TableUtils.styleTable(typeTable);
        
        final JScrollPane typePane = new JScrollPane(typeTable);
        UIUtils.prepare(typePane);
        tabs.add(typePane, "Types");

        flowPanel = new FlowChartPanel();
        final JScrollPane flowPane = new JScrollPane(flowPanel);
        UIUtils.prepare(flowPane);
        tabs.add(flowPane, "Flow");
    }
    
    @Override
    public final @NonNull JComponent createButtonPanel() {
        return tabs;
    }
    
    @Override
    public final void setNodes(@NonNull ModelNode @NonNull [] nodes) {
        timelineModel.view(nodes);
        sizeModel.view(nodes);
        durationModel.view(nodes);
        typeModel.view(nodes);
        
        flowPanel.view(nodes);
    }
    
    @Override
    public final void getTable() {
    }
    
    @Override
    public final @NonNull String focusTable() {
        return "Chart";
    }
}
