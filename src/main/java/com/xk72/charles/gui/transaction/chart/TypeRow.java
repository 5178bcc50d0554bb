/*
 * Chart cell for one content type's totals: the bar is the type's byte total against the model's
 * largest, the label shows its share of all bytes, and rows sort by transaction count rather than
 * by size.
 */
package com.xk72.charles.gui.transaction.chart;

public class TypeRow extends CellInfo implements Comparable {

    private ChartTypeTableModel model;
    private int count;

    public TypeRow(ChartTypeTableModel model) {
        this.model = model;
    }

    /**
     * Returns this so the call can be chained after construction; ongoing is not set here.
     */
    public final TypeRow updateFromTotals(TypeEntry entry) {
        origin = 0;
        value = entry.size;
        base = 0;
        limit = model.maxSize;
        count = entry.count;
        return this;
    }

    @Override
    public final String getDescription() {
        StringBuffer sb = new StringBuffer();
        // value is cast to double so the share is fractional: 250 bytes out of a total of 1000
        // gives 0.25 for formatPercent.
        sb.append(model.formatter.formatPercent(((double)value) / model.totalSize));
        sb.append(" ");
        sb.append(model.formatter.formatBytesDetailed(value));
        sb.append(" Count ");
        sb.append(count);
        return sb.toString();
    }

    @Override
    public final String getLabel() {
        return model.formatter.formatPercent(((double)value) / model.totalSize)+" ("+model.formatter.formatBytesShort(value)+")";
    }

    @Override
    public int compareTo(Object o) {
        TypeRow other = (TypeRow)o;
        // Ordering uses the count, so a type with many small transactions sorts above one with few
        // large ones.
        if (count > other.count) {
            return 1;
        } else if (count < other.count) {
            return -1;
        } else {
            return 0;
        }
    }
}
