/*
 * Tree node for a message field that holds int64 seconds and int32 nanos, displayed as a UTC date
 * and time once set; unset nodes keep the parent class's text.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.Type;
import com.google.protobuf.Message;
import com.xk72.protobuf.ProtobufContext;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class ProtobufTimestampNode extends ProtobufFieldNode {
    private final FieldDescriptor secondsField;
    private final FieldDescriptor nanosField;

    public ProtobufTimestampNode(final ProtobufViewerContent viewer, final ProtobufContext protobufContext, final FieldNodeVisitor visitor, final FieldDescriptor fieldDescriptor, final String name, final boolean partial, final Message protobufMessage) {
        super(viewer, protobufContext, visitor, fieldDescriptor, name, partial, protobufMessage);
        // Both fields are looked up by name on the message's own descriptor and passed, with their
        // expected types, to resolveField.
        this.secondsField = resolveField(Type.INT64, protobufMessage.getDescriptorForType().findFieldByName("seconds"));
        this.nanosField = resolveField(Type.INT32, protobufMessage.getDescriptorForType().findFieldByName("nanos"));
    }

    @Override
    protected final String getDisplayText() {
        if (!isSet()) {
            return super.getDisplayText();
        }
        final Number secondsValue = this.numericValue(this.secondsField);
        final Number nanosValue = this.numericValue(this.nanosField);

        // A missing value counts as zero, so an absent seconds field shows the epoch.
        final long seconds = (secondsValue == null) ? 0L : secondsValue.longValue();
        final int nanos = (nanosValue == null) ? 0 : nanosValue.intValue();

        // Seconds are scaled to milliseconds for Date; for example, 90 becomes 90000. The text
        // uses the default locale's LONG date and time styles.
        final Date date = new Date(seconds * 1000);
        final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        // The zone is fixed to UTC so the text does not depend on the machine's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
