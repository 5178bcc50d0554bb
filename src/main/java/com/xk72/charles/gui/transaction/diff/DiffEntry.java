/*
 * Immutable record of one diff line that pairs a left and a right value with their zero-based
 * positions and a type code. toString renders it as one-based numbered text, with a marker between
 * the two sides.
 */
package com.xk72.charles.gui.transaction.diff;

public final class DiffEntry {

    private final Object leftValue;
    private final Object rightValue;
    /**
     * Zero-based position on each side, or -1 when that side has no value; toString then leaves
     * that side out.
     */
    private final int leftIndex;
    private final int rightIndex;
    private final int type;

    public DiffEntry(final Object leftValue, final int leftIndex, final Object rightValue, final int rightIndex, final int type) {
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        this.type = type;
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
    }

    public final Object getLeftValue() {
        return leftValue;
    }

    public final Object getRightValue() {
        return rightValue;
    }

    public final int getType() {
        return type;
    }

    public final int getLeftIndex() {
        return leftIndex;
    }

    public final int getRightIndex() {
        return rightIndex;
    }

    @Override
    public final String toString() {
        final StringBuffer output = new StringBuffer();
        // Shown positions are one-based, so a left index of 4 prints as "5 " followed by the
        // value.
        if (leftIndex != -1) {
            output.append(leftIndex + 1).append(' ').append(leftValue);
        }
        // Type 0 prints a blank gap, 1 prints " > ", 2 prints " < " and 3 prints " | "; any other
        // code prints no marker, so the two sides run together.
        switch (type) {
            case 0:
                output.append("   ");
                break;
            case 1:
                output.append(" > ");
                break;
            case 2:
                output.append(" < ");
                break;
            case 3:
                output.append(" | ");
                break;
        }
        if (rightIndex != -1) {
            output.append(rightIndex + 1).append(' ').append(rightValue);
        }
        return output.toString();
    }
}
