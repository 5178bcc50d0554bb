/*
 * Adapts a protobuf Message to FieldValueSource by forwarding each lookup to the wrapped message's
 * getField, hasField and getRepeatedFieldCount.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

final class MessageFieldValueSource implements FieldValueSource {
    private Message message;

    MessageFieldValueSource(final Message message) {
        super();
        this.message = message;
    }

    @Override
    public final Object getFieldValue(final FieldDescriptor fieldDescriptor) {
        // For an unset singular field protobuf returns the default value, so hasField is needed to
        // tell whether the field is present.
        return this.message.getField(fieldDescriptor);
    }

    @Override
    public final boolean hasField(final FieldDescriptor fieldDescriptor) {
        return this.message.hasField(fieldDescriptor);
    }

    @Override
    public final int getRepeatedCount(final FieldDescriptor fieldDescriptor) {
        return this.message.getRepeatedFieldCount(fieldDescriptor);
    }
}
