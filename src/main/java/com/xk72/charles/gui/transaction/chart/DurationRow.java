/*
 * Chart cell for a transaction's duration: the bar runs from zero to the duration, scaled against
 * the model's longest duration, and rows sort by duration ascending.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

public class DurationRow extends CellInfo implements Comparable {

    private ChartDurationTableModel model;

    public DurationRow(ChartDurationTableModel model) {
        this.model = model;
    }

    /**
     * limit is copied from model.maxDuration, not read live, so rows must be updated again after
     * that maximum changes; a null end time marks the row ongoing.
     */
    public final void updateFromTransaction(Transaction transaction) {
        origin = 0;
        value = ChartDurationTableModel.durationOf(transaction);
        base = 0;
        limit = model.maxDuration;
        ongoing = transaction.getEndTime() == null;
    }

    @Override
    public final String getDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append("Duration ");
        sb.append(model.formatter.appendLongDuration(new StringBuilder(), value, true).toString());
        return sb.toString();
    }

    @Override
    public final String getLabel() {
        return model.formatter.formatShortDuration(value);
    }

    @Override
    public int compareTo(Object o) {
        DurationRow other = (DurationRow)o;
        // Values are compared directly rather than subtracted, so large durations cannot overflow
        // into the wrong sign.
        if (value > other.value) {
            return 1;
        } else if (value < other.value) {
            return -1;
        } else {
            return 0;
        }
    }
}
