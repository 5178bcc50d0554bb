/*
 * Draws a bar chart of request and response data flow for a set of model nodes. view gathers the
 * transactions for the nodes, pools the TimestampTriple samples of every request flow and every
 * response flow, sorts each pool, and hands them to buildChart. buildChart turns each sample into
 * a bar over its time interval, relative to the earliest transaction start, whose height is a
 * per-second rate. The current chart's axes and nodes are kept in fields so that a repeat view of
 * the same nodes leaves a zoomed or panned chart alone. A theme callback then recolours the chart
 * for dark or light themes.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.utils.TableStyler;
import com.xk72.charles.gui.utils.TransactionLabel;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.lib.ByteSizeFormatter;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TimestampTriple;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriodValue;
import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;

public class FlowChartPanel extends JPanel {
    private final ChartPanel thePanel;
    /**
     * Axes of the chart on display, null until the first view; their auto-range flags show whether
     * the user has zoomed or panned.
     */
    private ValueAxis domain;
    private ValueAxis range;
    /**
     * Nodes last charted; view compares them with new nodes by identity.
     */
    private ModelNode[] currentNodes = null;
    
    public FlowChartPanel() {
        setLayout(new BorderLayout());
        
        // Starts with no chart, a preferred and minimum drawing size of 160x90 and a maximum of
        // 1920x1080, buffered, with save, zoom and tooltips on and the properties and print menu
        // items off.
        thePanel = new ChartPanel(null, 160, 90, 160, 90, 1920, 1080, true, false, true, false, true, true) {
        };
        thePanel.setOpaque(true);
        add(thePanel, BorderLayout.CENTER);
        UIUtils.applyDefaults();
    }
    
    /**
     * Rebuilds the chart for nodes unless both axes are set and at least one is off auto range and
     * the array holds the same nodes; with both axes on auto range the same nodes are charted
     * afresh.
     */
    public void view(ModelNode[] nodes) {
        // Keep the current chart (and its zoom/pan) when the same nodes are shown again
        if (domain != null && range != null 
                && (!domain.isAutoRange() || !range.isAutoRange()) && 
                    (currentNodes != null && nodes != null && currentNodes.length == nodes.length)) {
            // Element-by-element identity test; a same-length array with any different node still
            // forces a rebuild.
            boolean anyDifferent = false;
            for (int i = 0; i < nodes.length; i++) {
                if (currentNodes[i] != nodes[i]) {
                    anyDifferent = true;
                    break;
                }
            }
            if (!anyDifferent) {
                return;
            }
        }
        
        // Recorded before rebuilding so the next call compares against these nodes.
        currentNodes = nodes;
        List<Transaction> transactions = new ArrayList<Transaction>();
        // The collector fills the list with the transactions for the given nodes.
        new TransactionCollector(transactions).collectNodes(nodes);
        
        ArrayList<TimestampTriple> requestData = new ArrayList<TimestampTriple>();
        ArrayList<TimestampTriple> responseData = new ArrayList<TimestampTriple>();
        // The earliest start becomes time zero on the domain axis; with no transactions it stays
        // Long.MAX_VALUE, but then buildChart has no samples to shift.
        long minStartTime = Long.MAX_VALUE;
        long maxEndTime = 0;
        boolean pending = false;
        
        for (Transaction transaction: transactions) {
            if (transaction.getEndTime() == null) {
                pending = true;
            }
            else if (transaction.getEndTime().getTime() > maxEndTime) {
                maxEndTime = transaction.getEndTime().getTime();
            }
            if (transaction.getStartTime().getTime() < minStartTime) {
                minStartTime = transaction.getStartTime().getTime();
            }
            
            // Samples from all transactions go into one request list and one response list, so
            // each becomes a single series whatever transaction it came from.
            requestData.addAll(transaction.getRequestFlow().getData());
            responseData.addAll(transaction.getResponseFlow().getData());
        }
        
        if (pending) {
            maxEndTime = System.currentTimeMillis(); 
        }
        
        requestData.trimToSize();
        // Sorted by TimestampTriple's natural ordering, so bars are added to each series in that
        // order.
        Collections.sort(requestData);
        
        responseData.trimToSize();
        Collections.sort(responseData);
        
        JFreeChart chart = buildChart(minStartTime, requestData, responseData);
        // Saved for the zoom and pan test on the next view call.
        range = ((XYPlot) chart.getPlot()).getRangeAxis();
        domain = ((XYPlot) chart.getPlot()).getDomainAxis();
        thePanel.setChart(chart);
        
        // The callback captures this chart and sets background, plot, tick label and legend
        // colours for the dark or light theme.
        TableStyler.onThemeChange(this, (c) -> {
            if (TableStyler.isDarkTheme(this)) {
                chart.setBackgroundPaint(new Color(49, 49, 51));
                chart.getPlot().setBackgroundPaint(new Color(49, 49, 51));
                chart.getXYPlot().getDomainAxis().setTickLabelPaint(Color.white);
                chart.getXYPlot().getRangeAxis().setTickLabelPaint(Color.white);
                chart.getLegend().setBackgroundPaint(new Color(59, 59, 61));
                chart.getLegend().setItemPaint(Color.white);
            }
            else {
                chart.setBackgroundPaint(new Color(237, 237, 237));
                chart.getPlot().setBackgroundPaint(Color.white);
                chart.getXYPlot().getDomainAxis().setTickLabelPaint(Color.black);
                chart.getXYPlot().getRangeAxis().setTickLabelPaint(Color.black);
                chart.getLegend().setBackgroundPaint(Color.white);
                chart.getLegend().setItemPaint(Color.black);
            }
        });
    }
    
    /**
     * Builds an XY bar chart with series 0 from request samples and series 1 from response
     * samples, shifting each sample's bounds by startTime.
     */
    private static JFreeChart buildChart(long startTime, List<TimestampTriple> requestData, List<TimestampTriple> responseData) {
        final TimePeriodValues requestSeries = new TimePeriodValues("Request");
        final TimePeriodValues responseSeries = new TimePeriodValues("Response");
        
        for (TimestampTriple sample: requestData) {
            // Rate per second: offset times 1000 over the inclusive interval length, e.g. offset
            // 2000, time 1100, size 1499 gives 2000000 / 400 = 5000; the added one keeps the
            // divisor positive when both bounds are equal.
            final double value = (double) (sample.offset * 1000L) / (1L + sample.size - sample.time);
            // The period runs from the sample's time to its size field, both relative to
            // startTime; FlowTooltipGenerator adds one back to the end when it displays it.
            final SimpleTimePeriod period = new SimpleTimePeriod(sample.time - startTime, sample.size - startTime);
            requestSeries.add(new TimePeriodValue(period, value));
        }
        
        for (TimestampTriple sample: responseData) {
            final double value = (double) (sample.offset * 1000L) / (1L + sample.size - sample.time);
            final SimpleTimePeriod period = new SimpleTimePeriod(sample.time - startTime, sample.size - startTime);
            responseSeries.add(new TimePeriodValue(period, value));
        }
        
        final TimePeriodValuesCollection dataset = new TimePeriodValuesCollection();
        dataset.addSeries(requestSeries);
        dataset.addSeries(responseSeries);
        
        final Font labelFont = TransactionLabel.scaleFont(TransactionLabel.getUIFont("Table"), 0.85F);
        final ByteSizeFormatter formatter = new ByteSizeFormatter();
        // prepare and calibrate run before any formatting, and this one formatter serves both axes
        // and the tooltips.
        formatter.prepare();
        formatter.calibrate();

        final NumberAxis xAxis = new NumberAxis();
        xAxis.setTickLabelFont(labelFont);
        xAxis.setAutoRangeIncludesZero(true);
        // Domain tick labels go through formatBytes; only formatting is implemented and parse
        // throws.
        xAxis.setNumberFormatOverride(new NumberFormat() {
            @Override
            public StringBuffer format(double value, StringBuffer toAppendTo, FieldPosition pos) {
                return toAppendTo.append(formatter.formatBytes((long) value));
            }
            @Override
            public StringBuffer format(long value, StringBuffer toAppendTo, FieldPosition pos) {
                return toAppendTo.append(formatter.formatBytes(value));
            }
            @Override
            public Number parse(String src, ParsePosition pos) {
                throw new UnsupportedOperationException();
            }
        });
        
        final NumberAxis yAxis = new NumberAxis();
        yAxis.setTickLabelFont(labelFont);
        yAxis.setAutoRangeIncludesZero(true);
        
        final NumberFormat forRange = new NumberFormat() {
            @Override
            public StringBuffer format(double value, StringBuffer toAppendTo, FieldPosition pos) {
                // formatRate gets the magnitude; the regex drops a .00 after any three digits or
                // after 32, 64 or 96 when a space follows, e.g. "512.00 " becomes "512 ", then a
                // minus sign is put back for negative values.
                String label = formatter.formatRate(Math.abs((float) value)).replaceFirst("(([0-9][0-9][0-9])|(32)|(64)|(96))\\.00[ ]", "$1 ");
                if (value < 0) {
                    label = "-" + label;
                }
                return toAppendTo.append(label);
            }

            @Override
            public StringBuffer format(long value, StringBuffer toAppendTo, FieldPosition pos) {
                // Long values reuse the double path, so both share the sign handling and the .00
                // trimming.
                return format((double) value, toAppendTo, pos);
            }
            
            @Override
            public Number parse(String src, ParsePosition pos) {
                throw new UnsupportedOperationException();
            }
        };
        
        yAxis.setNumberFormatOverride(forRange);
        // Tick sizes come from FormatTickUnitSource, which doubles sizes or rounds them up to
        // powers of two, labelled with the same rate format.
        yAxis.setStandardTickUnits(new FormatTickUnitSource(forRange));
        
        final XYBarRenderer renderer = new XYBarRenderer();
        renderer.setBarPainter(new StandardXYBarPainter());
        
        // Both series colours use alpha 175, so overlapping request and response bars show through
        // each other.
        final Color request = new Color(61, 50, 216, 175);
        final Color response = new Color(215, 58, 50, 175);
        renderer.setSeriesPaint(0, request);
        renderer.setSeriesPaint(1, response);
        renderer.setShadowVisible(false);
        renderer.setDefaultToolTipGenerator(new FlowTooltipGenerator(formatter, forRange));
        
        final XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        // Panning either axis, like zooming, takes it off auto range, which view checks before
        // rebuilding.
        plot.setDomainPannable(true);
        plot.setRangePannable(true);
        plot.setDomainZeroBaselineVisible(false);
        plot.setRangeZeroBaselineVisible(true);

        // Built apart from the chart so its margin, frame, background and font are set before it
        // is added.
        final LegendTitle legend = new LegendTitle(plot);
        legend.setMargin(new RectangleInsets(1, 1, 1, 1));
        legend.setFrame(new LineBorder(plot.getOutlinePaint(), new BasicStroke(1.0f), new RectangleInsets(1, 1, 1, 1)));
        legend.setBackgroundPaint(Color.white);
        legend.setItemFont(labelFont);
        
        // The false legend flag stops JFreeChart creating its default legend; the initializer
        // block adds the styled one instead.
        final JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false) {
            {
                addLegend(legend);
            }
        };
        chart.setAntiAlias(true);
        chart.setTextAntiAlias(true);
        // This call replaces the true set just above with the application's text-antialiasing
        // hint.
        chart.setTextAntiAlias(UIUtils.getRenderingHints().get(RenderingHints.KEY_TEXT_ANTIALIASING));
        return chart;
    }
}
