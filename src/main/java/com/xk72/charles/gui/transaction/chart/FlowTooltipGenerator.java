/*
 * Builds tooltip text for one flow chart bar: series name, start and end times, duration,
 * transferred size and rate. The size is recovered from the bar's period and rate, reversing the
 * rate calculation in FlowChartPanel. One StringBuilder is cleared and reused on every call, so
 * calls on one instance must not overlap.
 */
package com.xk72.charles.gui.transaction.chart;

import java.text.NumberFormat;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.time.TimePeriod;
import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;
import org.jfree.data.xy.XYDataset;

import com.xk72.charles.lib.ByteSizeFormatter;

final class FlowTooltipGenerator implements XYToolTipGenerator {
    private StringBuilder buffer;
    private ByteSizeFormatter formatter;
    private NumberFormat valueFormat;
    
    FlowTooltipGenerator(ByteSizeFormatter byteSizeFormatter, NumberFormat valueFormat) {
        this.formatter = byteSizeFormatter;
        this.valueFormat = valueFormat;
        buffer = new StringBuilder();
    }
    
    public final String generateToolTip(XYDataset dataset, int series, int item) {
        buffer.setLength(0);
        
        // The cast requires the TimePeriodValuesCollection that FlowChartPanel builds; any other
        // dataset type throws ClassCastException.
        final TimePeriodValuesCollection collection = (TimePeriodValuesCollection) dataset;
        final TimePeriodValues values = collection.getSeries(series);
        final Comparable key = values.getKey();
        buffer.append(key);
        buffer.append(':').append(' ');
        
        final TimePeriod period = values.getTimePeriod(item);
        final long start = period.getStart().getTime();
        final long end = period.getEnd().getTime();
        final double rate = values.getValue(item).doubleValue();
        // Reverses the chart's rate, e.g. start 100, end 599, rate 10000 gives 500 * 10000 / 1000
        // = 5000.
        final long size = (long) ((((end + 1) - start) * rate) / 1000);
        
        formatter.appendTime(buffer, start);
        buffer.append(" - ");
        // End plus one restores the extra millisecond the rate calculation added to the interval.
        formatter.appendTime(buffer, end + 1);
        buffer.append(" (");
        formatter.appendTime(buffer, end + 1 - start);
        buffer.append(')').append(' ');
        buffer.append(formatter.formatBytesCompact(size));
        
        buffer.append(" (");
        buffer.append(valueFormat.format(rate));
        buffer.append(')');
        return buffer.toString();
    }
}
