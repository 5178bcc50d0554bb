/*
 * Mutable running total for one type: its name plus accumulated size and count.
 */
package com.xk72.charles.gui.transaction.chart;

final class TypeEntry {
    public String name;
    public long size;
    public int count;
    
    TypeEntry(String name) {
        this.name = name;
    }
}
