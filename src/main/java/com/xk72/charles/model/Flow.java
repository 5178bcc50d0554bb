/*
 * Records data volume over time as time-ordered buckets, each with a start, an end and a total
 * size, held in three parallel arrays whose used part ends at pos. recordObservation either adds
 * to an existing bucket or opens a new one, with canExtendBucket deciding which. An observation
 * earlier than the last bucket's start is placed by walking back and shifting later buckets up.
 * The arrays double when full, and getData and writeExternal copy out the used entries under the
 * object's lock.
 */
package com.xk72.charles.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores data volume as a function of time for a given flow.
 */
public class Flow implements Externalizable
  {
  private volatile long[] bucketStart = new long[2];  
  private volatile long[] bucketEnd = new long[bucketStart.length];  
  private volatile long[] dataSize = new long[bucketEnd.length];
  
  /**
   * Index of the last used bucket; -1 means nothing has been recorded.
   */
  private volatile int pos = -1;
  
  public synchronized List<TimestampTriple> getData()
    {
    List<TimestampTriple> points = new ArrayList<TimestampTriple>();
    for( int i = 0; i <= pos; i++ )
      points.add(new TimestampTriple(bucketStart[i], bucketEnd[i], dataSize[i]));
    return points;    
    }
  
  public void recordObservation(long time, int size)
    {
    // Zero or negative sizes are ignored and never create a bucket.
    if( size <= 0 ) return;
    
    if( pos < 0 )
      {
      startBucket(time, size, 0);
      pos = 0;
      }
    else
      {
      if( canExtendBucket(pos, time, size) )
        {
        growIfFull();
        startBucket(time, size, pos + 1);
        pos++;
        }
      else if( isBeforeBucket(pos, time) )
        {
        int insertIndex = pos;
        // Walks left while the time also precedes the earlier bucket's start.
        while( insertIndex > 0 && isBeforeBucket(insertIndex - 1, time) )
          insertIndex--;
        // If the preceding bucket would absorb the observation, it is added there instead of
        // inserting a new bucket.
        if( insertIndex > 0 && !canExtendBucket(insertIndex - 1, time, size) )
          {
          accumulate(time, size, insertIndex - 1);
          return;
          }
        synchronized( this )
          {
          /* make room */
          growIfFull();
          // Entries from insertIndex to pos shift one slot right; e.g. pos 4 and insertIndex 2
          // moves three.
          int shuffleCount = pos + 1 - insertIndex;
          if( shuffleCount > 0 )
            {
            System.arraycopy(bucketStart, insertIndex, bucketStart, insertIndex + 1, shuffleCount);
            System.arraycopy(bucketEnd, insertIndex, bucketEnd, insertIndex + 1, shuffleCount);
            System.arraycopy(dataSize, insertIndex, dataSize, insertIndex + 1, shuffleCount);
            }
          pos++;
          startBucket(time, size, insertIndex);
          }
        }
      else
        accumulate(time, size, pos);
      }    
    }

  private void growIfFull()
    {
    if( pos + 1 == dataSize.length )
      {
      bucketStart = Arrays.copyOf(bucketStart, bucketStart.length << 1);
      bucketEnd = Arrays.copyOf(bucketEnd, bucketEnd.length << 1);
      dataSize = Arrays.copyOf(dataSize, dataSize.length << 1);
      }
    }

  private void accumulate(long time, int size, int bucketPos)
    {
    dataSize[bucketPos] += size;
    if( time > bucketEnd[bucketPos] )
      bucketEnd[bucketPos] = time;
    }

  private void startBucket(long time, long size, int insertHere)
    {
    bucketStart[insertHere] = time;
    bucketEnd[insertHere] = time;
    dataSize[insertHere] = size;
    }
  
  // Returns true when the observation should start a new bucket after bucketPos
  // rather than be added to it.
  private boolean canExtendBucket(int bucketPos, long time, long size)
    {
    // Within 10 of the bucket's end the observation joins it; more than 1000 after the end it
    // starts a new bucket.
    if( time < bucketEnd[bucketPos] + 10 ) 
      return false;
    if( time > bucketEnd[bucketPos] + 1000 ) 
      return true;
    // factor widens buckets as capacity grows: with 64 slots it is 3, so the time limit checked
    // here becomes 15000 after the bucket's start.
    int factor = (1 + dataSize.length / 32);
    if( time > bucketStart[bucketPos] + factor * 5 * 1000 ) 
      return true;

    double dt = time - bucketEnd[bucketPos];
    // Dense traffic keeps the bucket open: size 1000, bucket total 5000, factor 1 and a gap of 10
    // give 50000 and join; a gap of 20 gives 12500 and starts a new bucket.
    if( ((double)size * dataSize[bucketPos] * factor) / (dt * dt) > 20000.0 )
      return false;
    
    return true;
    }
  
  private boolean isBeforeBucket(int bucketPos, long time)
    {
    if( time < bucketStart[bucketPos] )
      return true;
    return false;
    }
  
  @Override
  public void writeExternal(ObjectOutput out) throws IOException
    {
    // Format version 1, then the count and one start, end, size triple per bucket, the layout
    // readExternal expects.
    out.writeByte(1);
    // write up to pos
    synchronized( this )
      {
      int count = pos + 1;
      out.writeInt(count);
      for( int i = 0; i < count; i++ )
        {
        out.writeLong(bucketStart[i]);
        out.writeLong(bucketEnd[i]);
        out.writeLong(dataSize[i]);
        }
      }
    }

  @Override
  public void readExternal(ObjectInput in) throws IOException
    {
    int format = in.readByte();
    if( format != 1 )
      throw new IllegalStateException("Unrecognised serialised format");
    int count = in.readInt();
    bucketStart = new long[count];
    bucketEnd = new long[count];
    dataSize = new long[count];
    for( int i = 0; i < count; i++ )
      {
      bucketStart[i] = in.readLong();
      bucketEnd[i] = in.readLong();
      dataSize[i] = in.readLong();
      }
    pos = count - 1;
    }  
}
