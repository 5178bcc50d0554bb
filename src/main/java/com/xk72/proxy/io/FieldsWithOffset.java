/*
 * Immutable pair holding parsed header fields together with an integer offset.
 */
package com.xk72.proxy.io;

import com.xk72.proxy.Fields;

public final class FieldsWithOffset {
  private final Fields fields;
  private final int offset;

  public FieldsWithOffset(Fields fields, int offset) {
    this.fields = fields;
    this.offset = offset;
  }

  public Fields getFields() {
    return fields;
  }

  public int getOffset() {
    return offset;
  }
}
