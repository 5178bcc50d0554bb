/*
 * Immutable wrapper for a long size that orders numerically, prints as plain decimal digits, and
 * equals only an instance of the same class holding the same number.
 */
package com.xk72.charles.gui.lib;

public class SizeValue implements Comparable {
  
  private final long value;

  /**
   * A null size yields null rather than a wrapper, and the same holds for the Integer overload.
   */
  public static SizeValue of(Long size) {
    if (size != null) {
      return new SizeValue(size);
    }
    return null;
  }

  public static SizeValue of(Integer size) {
    if (size != null) {
      return new SizeValue(size);
    }
    return null;
  }

  public SizeValue(long value) {
    this.value = value;
  }

  public final long getValue() {
    return value;
  }

  @Override
  public boolean equals(Object val) {
    if (val != null && val.getClass() == getClass() && ((SizeValue) val).value == value) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the high 32 bits into the low ones, the same scheme Long.hashCode uses, so equal
    // values hash alike.
    return (int) (value ^ (value >>> 32));
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
  
  @Override
  public int compareTo(Object o) {
    // Any argument that is not a SizeValue throws ClassCastException, and null throws
    // NullPointerException.
    SizeValue val = (SizeValue) o;
    if (value < val.value) {
      return -1;
    } else if (value > val.value) {
      return 1;
    } else {
      return 0;
    }
  }

}
