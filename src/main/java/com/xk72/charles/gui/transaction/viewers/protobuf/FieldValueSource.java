/*
 * Read access to a message's field values, field presence and repeated counts, keyed by field
 * descriptor.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;

public interface FieldValueSource {
    Object getFieldValue(FieldDescriptor fieldDescriptor);

    boolean hasField(FieldDescriptor fieldDescriptor);

    int getRepeatedCount(FieldDescriptor fieldDescriptor);
}
