/*
 * Supplies number tick units for an axis, each labelled with the given NumberFormat: a larger unit
 * is twice the given size, and a ceiling unit is rounded up to a power of two.
 */
package com.xk72.charles.gui.transaction.chart;

import java.text.NumberFormat;

import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.axis.TickUnitSource;

final class FormatTickUnitSource implements TickUnitSource {
    private NumberFormat format;
    
    FormatTickUnitSource(NumberFormat format) {
        this.format = format;
    }
    
    public final TickUnit getLargerTickUnit(TickUnit unit) {
        return new NumberTickUnit(2 * unit.getSize(), format);
    }

    public final TickUnit getCeilingTickUnit(TickUnit unit) {
        return getCeilingTickUnit(unit.getSize());
    }

    // Smallest power of two that is at least the requested size
    public final TickUnit getCeilingTickUnit(double size) {
        // E.g. size 100 climbs 1, 2, 4 ... 128 and returns 128; any size of one or less returns 1.
        double count = 1;
        while (count < size) {
            count = count * 2;
        }
        return new NumberTickUnit(count, format);
    }
}
