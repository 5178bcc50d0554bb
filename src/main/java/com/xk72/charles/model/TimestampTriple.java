/*
 * Immutable time, size and offset values, ordered by time alone; two triples with equal times but
 * different sizes compare as 0.
 */
package com.xk72.charles.model;

public final class TimestampTriple implements Comparable
{
    public final long time, size, offset;

    public TimestampTriple(long time, long size, long offset)
    {
        this.time = time;
        this.size = size;
        this.offset = offset;
    }

    public final int compareTo(Object o)
    {
        TimestampTriple other = (TimestampTriple) o;
        return Long.compare(time, other.time);
    }
}
