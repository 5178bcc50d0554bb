/*
 * Abstract record of one chart cell's timing, size, pending flag and timestamps, with subclasses
 * supplying its label and type name.
 */
package com.xk72.charles.gui.transaction.chart;

public abstract class CellInfo {
    public long startTime;
    public long firstByteTime;
    public long endTime;
    public long size;
    public boolean pending;
    public long[] timestamps;
    
    public abstract String getLabel();
    public abstract String getTypeName();
}
