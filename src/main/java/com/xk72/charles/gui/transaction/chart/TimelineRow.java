/*
 * Chart cell that places a transaction on a shared timeline: base and limit span the model's
 * earliest start to latest end, origin is the transaction start and value its end.
 * updateFromTransaction must run before getDescription, which reads the times array it creates,
 * and the model's minStart and maxEnd must already be set. Rows sort by start time.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

public class TimelineRow extends CellInfo implements Comparable {

    private ChartTimelineTableModel model;
    /**
     * Sum of handshake, header and body sizes for both request and response, shown after the total
     * time.
     */
    private long totalSize;

    public TimelineRow(ChartTimelineTableModel model) {
        this.model = model;
    }

    public final void updateFromTransaction(Transaction transaction) {
        base = model.minStart.getTime();
        limit = model.maxEnd.getTime();
        // A missing start time falls back to the timeline start so the bar still has a left edge.
        origin = transaction.getStartTime() != null ? transaction.getStartTime().getTime() : model.minStart.getTime();
        times = new long[2];
        // times[0] is when the request finished and times[1] when the response began; -1 marks a
        // missing timestamp.
        times[0] = transaction.getRequestCompleteTime() != null  ? transaction.getRequestCompleteTime().getTime() : -1;
        times[1] = transaction.getResponseBeginTime() != null ? transaction.getResponseBeginTime().getTime() : -1;
        if (transaction.getEndTime() != null) {
            value = transaction.getEndTime().getTime();
            ongoing = false;
        } else {
            // Unfinished transactions stretch to the end of the timeline.
            value = model.maxEnd.getTime();
            ongoing = true;
        }
        totalSize = transaction.getRequestHandshakeSize()+transaction.getRequestHeaderSize()+transaction.getRequestSize()+transaction.getResponseHandshakeSize()+transaction.getResponseHeaderSize()+transaction.getResponseSize();
    }

    @Override
    public final String getDescription() {
        final StringBuilder builder = new StringBuilder();
        // Start and end are shown as offsets from the timeline start: with base 1000, origin 1200
        // and value 1700 they are 200 and 700 ms before formatting.
        model.formatter.appendShortDuration(builder, origin-base);
        if (!ongoing) {
            builder.append(" - ");
            model.formatter.appendShortDuration(builder, value-base);
        } else {
            builder.append(" - \u2026");
        }
        builder.append("   ");
        // With origin 1200, times 1250 and 1400 and value 1700, Request is 50, Latency 150,
        // Response 300 and Total 500; Latency is shown only when both timestamps exist.
        if (times[0] != -1) {
            builder.append(" Request: ");
            model.formatter.appendShortDuration(builder, times[0]-origin);
            if (times[1] != -1) {
                builder.append(" Latency: ");
                model.formatter.appendShortDuration(builder, times[1]-times[0]);
            }
        }
        if (times[1] != -1) {
            builder.append(" Response: ");
            model.formatter.appendShortDuration(builder, value-times[1]);
        }
        builder.append(" Total: ");
        model.formatter.appendShortDuration(builder, value-origin);
        builder.append(" / ");
        builder.append(model.formatter.formatBytesShort(totalSize));
        return builder.toString();
    }

    @Override
    public final String getLabel() {
        return model.formatter.formatShortDuration(value - origin);
    }

    @Override
    public int compareTo(Object o) {
        TimelineRow other = (TimelineRow)o;
        if (origin > other.origin) {
            return 1;
        } else if (origin < other.origin) {
            return -1;
        } else {
            return 0;
        }
    }

}
