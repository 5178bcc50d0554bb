package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModelBase;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;

/**
 * A three-column tree-table model of Name, Type and Value, where PropertyNode wrappers are peeled
 * off to reach the real value. Subclasses supply child lookup and counting through getColumnValue
 * and countChildren. These receive values that are already unwrapped, so one data object can
 * appear under several named nodes.
 */
public abstract class PropertyTreeTableModel extends TreeTableModelBase {

    public PropertyTreeTableModel(final Object root) {
        super(root);
    }

    @Override
    public final int getColumnCount() {
        return 3;
    }

    @Override
    public final Class<?> getColumnClass(final int column) {
        switch (column) {
            case 0:
                return TreeTableModel.class;
            default:
                return String.class;
        }
    }

    @Override
    public final String getColumnName(final int column) {
        if (column == 0) {
            return "Name";
        } else if (column == 1) {
            return "Type";
        }
        return "Value";
    }

    @Override
    public final Object getValueAt(Object obj, final int column) {

        if (column == 0) {
            // Column 0 returns the node itself for the tree renderer, which displays it through
            // toString.
            return obj;

        } else {
            // The wrappers are unwrapped from the outside in, and the first description for Type
            // or extra object for Value that is found wins. For example, node A wrapping node B,
            // where B has description "x", shows "x" as the type.
            while (obj != null && obj instanceof PropertyNode) {
                final PropertyNode node = (PropertyNode) obj;
                if (column == 1 && node.getDescription() != null) {
                    return node.getDescription();
                } else if (column == 2 && node.getExtra() != null) {
                    return node.getExtra();
                }
                obj = node.getValue();
            }
            if (obj != null) {
                if (column == 1) {
                    return getTypeName(obj);
                } else {
                    return formatValue(obj);
                }
            } else {
                if (column == 1) {
                    // A null at the end of the chain shows as the type Null with a blank value.
                    return "Null";
                }
                return "";
            }
        }
    }

    /**
     * Integer and Long are tested before Number, so a Short shows as Number and any other class
     * shows its full class name.
     */
    protected String getTypeName(final Object curValue) {
        if (curValue instanceof Boolean) {
            return "Boolean";
        } else if (curValue instanceof String) {
            return "String";
        } else if (curValue instanceof Integer) {
            return "Integer";
        } else if (curValue instanceof Long) {
            return "Long";
        } else if (curValue instanceof Number) {
            return "Number";
        } else if (curValue instanceof Date) {
            return "Date";
        } else {
            return curValue.getClass().getName();
        }
    }

    protected Object formatValue(final Object curValue) {
        if (curValue instanceof Number) {
            // Only Double NaN gets the literal text; other numbers are formatted with no grouping
            // and no fixed limit on digits, so a Long of 1234567 shows as 1234567, not 1,234,567.
            if (curValue instanceof Double && ((Double) curValue).isNaN()) {
                return "NaN";
            } else {
                final DecimalFormat numberFormat = new DecimalFormat();
                numberFormat.setMinimumFractionDigits(0);
                numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
                numberFormat.setMinimumIntegerDigits(1);
                numberFormat.setMaximumIntegerDigits(Integer.MAX_VALUE);
                numberFormat.setGroupingUsed(false);
                return numberFormat.format(curValue);
            }
        } else if (curValue instanceof Collection) {
            // Collections return null, so their Value cell is left empty and their contents appear
            // as child rows instead.
            return null;
        }
        return curValue.toString();
    }

    @Override
    public final Object getChild(Object parent, final int index) {
        // The child is looked up on the innermost wrapped value, just as getValueAt reads it.
        while (parent instanceof PropertyNode) {
            parent = ((PropertyNode) parent).getValue();
        }

        return getColumnValue(parent, index);
    }

    /**
     * Get the child at the specified index of the parent node.
     *
     * @param parent parent node, with any property node wrappers removed
     * @param index child index requested
     * @return child value
     */
    protected abstract Object getColumnValue(Object parent, int index);

    @Override
    public final int getChildCount(Object parent) {
        while (parent instanceof PropertyNode) {
            parent = ((PropertyNode) parent).getValue();
        }
        return countChildren(parent);
    }

    /**
     * Counts the children of the specified parent.
     *
     * @param parent parent node, with any property node wrappers removed
     * @return count of children
     */
    protected abstract int countChildren(Object parent);
}
