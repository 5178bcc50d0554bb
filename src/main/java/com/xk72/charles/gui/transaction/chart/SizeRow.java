/*
 * Chart cell for a transaction's total response size, drawn as a bar from zero to that size
 * against the model's largest size; the label uses the short byte format and the description the
 * detailed one.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

public class SizeRow extends CellInfo implements Comparable {

    private ChartSizeTableModel model;

    public SizeRow(ChartSizeTableModel model) {
        this.model = model;
    }

    /**
     * limit is a snapshot of model.maxSize, so rows need updating after that maximum changes; a
     * transaction with no end time is flagged ongoing.
     */
    public final void updateFromTransaction(Transaction transaction) {
        origin = 0;
        value = transaction.getTotalResponseSize();
        base = 0;
        limit = model.maxSize;
        ongoing = transaction.getEndTime() == null;
    }

    @Override
    public final String getDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append("Size ");
        sb.append(model.formatter.formatBytesDetailed(value));
        return sb.toString();
    }

    @Override
    public final String getLabel() {
        return model.formatter.formatBytesShort(value);
    }

    @Override
    public int compareTo(Object o) {
        SizeRow other = (SizeRow)o;
        // Orders rows by size ascending.
        if (value > other.value) {
            return 1;
        } else if (value < other.value) {
            return -1;
        } else {
            return 0;
        }
    }
}
