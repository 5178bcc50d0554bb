/*
 * Tree node for a protobuf field that no descriptor describes, built from an
 * UnknownFieldSet.Field. The constructor derives a type label from which value lists are
 * non-empty, and a value summary from the value count; both stay fixed for the node's life.
 * createChildren, getChildCount and isLeaf follow one rule. With no groups and at most one value
 * the node is a leaf, and several values give one child per value. One group is flattened into its
 * fields, each a nested UnknownFieldNode, while several groups give one UnknownSubMessageNode
 * each.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class UnknownFieldNode extends LabeledNode {
    private final UnknownFieldSet.Field field;
    private final String typeLabel;
    private final String valueSummary;
    private ProtobufViewerContent viewer;

    public UnknownFieldNode(final ProtobufViewerContent viewer, final ProtocolBuffersNode parent, final String name, final UnknownFieldSet.Field field) {
        super(viewer, parent, name);
        this.viewer = viewer;
        this.field = field;
        // Each non-empty list sets a kind, prefixed "Repeating" when it holds more than one entry.
        // A second non-empty kind turns the label into "Mixed types", as with one varint plus one
        // 32-bit value. With no values and no groups, the label stays null.
        String type = null;
        final List<Long> varints = this.field.getVarintList();
        final List<Integer> fixed32 = this.field.getFixed32List();
        final List<Long> fixed64 = this.field.getFixed64List();
        final List<ByteString> bytes = this.field.getLengthDelimitedList();
        final List<UnknownFieldSet> groups = this.field.getGroupList();

        if (!varints.isEmpty()) {
            if (varints.size() > 1) {
                type = "Repeating Varint";
            } else {
                type = "Varint";
            }
        }
        if (!fixed32.isEmpty()) {
            if (type != null) {
                type = "Mixed types";
            } else {
                if (fixed32.size() > 1) {
                    type = "Repeating 32-bit";
                } else {
                    type = "32-bit";
                }
            }
        }
        if (!fixed64.isEmpty()) {
            if (type != null) {
                type = "Mixed types";
            } else {
                if (fixed64.size() > 1) {
                    type = "Repeating 64-bit";
                } else {
                    type = "64-bit";
                }
            }
        }
        if (!bytes.isEmpty()) {
            if (type != null) {
                type = "Mixed types";
            } else {
                if (bytes.size() > 1) {
                    type = "Repeating length-delimited";
                } else {
                    type = "Length-delimited";
                }
            }
        }
        if (!groups.isEmpty()) {
            if (type != null) {
                type = "Mixed types";
            } else {
                if (groups.size() > 1) {
                    type = "Repeating sub-message";
                } else {
                    type = "Sub-message";
                }
            }
        }
        this.typeLabel = type;

        final int valueCount = this.countValues();
        // Groups are not counted in valueCount. Two varints give "2 repeats", three groups with no
        // values give "3 repeats", and a single group gives "". Exactly one value is printed
        // inline through formatUnknownValue.
        this.valueSummary = (valueCount == 0) ? ((this.field.getGroupList().size() > 1) ? (this.field.getGroupList().size() + " repeats") : "") : ((valueCount == 1) ? ((this.field.getVarintList().size() == 1) ? formatUnknownValue(0, this.field.getVarintList().get(0)) : ((this.field.getFixed32List().size() == 1) ? formatUnknownValue(5, this.field.getFixed32List().get(0)) : ((this.field.getFixed64List().size() == 1) ? formatUnknownValue(1, this.field.getFixed64List().get(0)) : ((this.field.getLengthDelimitedList().size() == 1) ? formatUnknownValue(2, this.field.getLengthDelimitedList().get(0)) : "")))) : (valueCount + " repeats"));
    }

    private int countValues() {
        // Counts varint, fixed and length-delimited values only; groups are handled separately.
        return this.field.getVarintList().size() + this.field.getFixed32List().size() + this.field.getFixed64List().size() + this.field.getLengthDelimitedList().size();
    }

    /**
     * The int is passed to TextFormat.printUnknownFieldValue as a tag, and callers pass the wire
     * type numbers: 0 varint, 1 64-bit, 2 length-delimited, 5 32-bit. A StringBuilder never throws
     * IOException, so the catch only satisfies the signature.
     */
    private static String formatUnknownValue(final int fieldNumber, final Object obj) {
        final StringBuilder builder = new StringBuilder();
        try {
            TextFormat.printUnknownFieldValue(fieldNumber, obj, builder);
        } catch (IOException ex) {
        }
        return builder.toString();
    }

    @Override
    public final String getType() {
        return this.typeLabel;
    }

    @Override
    public final String getValue() {
        return this.valueSummary;
    }

    @Override
    public final String getDisplayValue() {
        return this.valueSummary;
    }

    @Override
    protected final ProtocolBuffersNode[] createChildren() {
        final int size = this.field.getGroupList().size();
        if (size == 0) {
            final int valueCount = this.countValues();
            if (valueCount == 1) {
                // A single value is already shown in the summary, so it gets no children. Zero
                // values with no groups yields a zero-length array.
                return ProtobufViewerContent.EMPTY_NODES;
            }
            final ProtocolBuffersNode[] nodes = new ProtocolBuffersNode[valueCount];
            int index = 0;
            // Children are indexed in the order varints, 64-bit, length-delimited, then 32-bit,
            // which differs from the order used to build the type label.
            for (final Long varint : this.field.getVarintList()) {
                nodes[index] = new NamedMessageNode(this.viewer, this, "[" + index + "]", "Varint", formatUnknownValue(0, varint));
                ++index;
            }
            for (final Long fixed64 : this.field.getFixed64List()) {
                nodes[index] = new NamedMessageNode(this.viewer, this, "[" + index + "]", "64-bit", formatUnknownValue(1, fixed64));
                ++index;
            }
            for (final ByteString length : this.field.getLengthDelimitedList()) {
                nodes[index] = new NamedMessageNode(this.viewer, this, "[" + index + "]", "Length-delimited", formatUnknownValue(2, length));
                ++index;
            }
            for (final Integer fixed32 : this.field.getFixed32List()) {
                nodes[index] = new NamedMessageNode(this.viewer, this, "[" + index + "]", "32-bit", formatUnknownValue(5, fixed32));
                ++index;
            }
            return nodes;
        }
        if (size == 1) {
            // A single group is flattened: each of its fields becomes a child named by its field
            // number.
            final Map<Integer, UnknownFieldSet.Field> file = this.field.getGroupList().get(0).asMap();
            final ProtocolBuffersNode[] nodes2 = new ProtocolBuffersNode[file.size()];
            int index2 = 0;
            for (final Map.Entry<Integer, UnknownFieldSet.Field> entry : file.entrySet()) {
                nodes2[index2++] = new UnknownFieldNode(this.viewer, this, String.valueOf(entry.getKey()), entry.getValue());
            }
            return nodes2;
        }
        // When any group exists, the field's other values get no child nodes.
        final ProtocolBuffersNode[] nodes = new ProtocolBuffersNode[size];
        int index = 0;
        for (final UnknownFieldSet message : this.field.getGroupList()) {
            nodes[index] = new UnknownSubMessageNode(this.viewer, this, "[" + index + "]", "Sub-message", message);
            ++index;
        }
        return nodes;
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final boolean isLeaf() {
        // Must agree with getChildCount and createChildren, which use the same no-groups,
        // at-most-one-value rule.
        return this.field.getGroupList().size() == 0 && this.countValues() <= 1;
    }

    @Override
    public final int getChildCount() {
        int size;

        // Computes the same counts as createChildren without building nodes; a single group counts
        // its distinct field numbers.
        if ((size = this.field.getGroupList().size()) == 0) {
            int valueCount;
            if ((valueCount = this.countValues()) <= 1) {
                return 0;
            }
            return valueCount;
        }
        if (size == 1) {
            return this.field.getGroupList().get(0).asMap().size();
        }
        return size;
    }
}
