/*
 * Tree model that makes AMF values editable in three columns: column 0 renames map entries, column
 * 1 changes a value's type and column 2 changes the value itself. isValueEditable decides which
 * cells may be edited, and setValueAt applies the change through the node's PropertyAccessor.
 * Conversion and editor failures are reported to the user through CharlesContext rather than
 * thrown to the table.
 */
package com.xk72.charles.gui.transaction.editors.amf;

import com.xk72.amf.AMFDate;
import com.xk72.amf.AMFSimpleValue;
import com.xk72.amf.AMFTextValue;
import com.xk72.amf.AMFTypedObject;
import com.xk72.amf.AMFUndefined;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.charles.gui.transaction.viewers.amf.AMFTreeModel;
import com.xk72.charles.gui.transaction.viewers.lib.MapProperty;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyAccessor;
import com.xk72.util.ConversionException;
import com.xk72.util.TypeConverter;

import java.text.ParseException;
import java.util.Date;

public final class AMFValueEditor extends AMFTreeModel {

    public AMFValueEditor(Object root) {
        super(root);
    }

    @Override
    public final boolean isValueEditable(Object value, int column) {
        if (value instanceof PropertyAccessor) {
            PropertyAccessor pa = (PropertyAccessor)value;
            // Value cells accept text, dates, strings, numbers, booleans and typed objects; for a
            // typed object the cell edits the class name.
            if (column == 2) {
                value = pa.getValue();

                if (value instanceof AMFTextValue || value instanceof AMFDate || value instanceof String ||
                    value instanceof Number || value instanceof Boolean || value instanceof AMFTypedObject) {

                    return true;
                }
            } else if (column == 1) {
                // The type can change only on an accessor that allows editing, and only for a
                // null, simple, string, number or boolean value.
                if (pa.isEditable()) {
                    value = pa.getValue();

                    if (value == null || value instanceof AMFSimpleValue || value instanceof String || value instanceof Number || value instanceof Boolean) {
                        return true;
                    }
                }
            } else if (column == 0) {
                if (value instanceof MapProperty && ((MapProperty) value).isRenamable()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final void setValueAt(Object value, Object node, int column) {
        if (node instanceof PropertyAccessor) {
            if (column == 2) {
                PropertyAccessor pa = (PropertyAccessor)node;

                Object oldValue = pa.getValue();

                // For a typed object the edited text is its class name, not a value.
                if (oldValue instanceof AMFTypedObject) {
                    AMFTypedObject amfo = (AMFTypedObject) oldValue;
                    amfo.getClassDefinition().setClassName((String)value);
                } else {
                    try {
                        Class type = pa.getValueType();
                        // Text is converted to the accessor's declared type before it is stored;
                        // with no declared type it is stored as given. A conversion error is
                        // unwrapped to its cause so that a ParseException gets the format message
                        // below.
                        if (value instanceof String && type != null) {
                            try {
                                value = TypeConverter.convert((String) value, type);
                            } catch (ConversionException e) {
                                throw new EditorException("Failed to convert to the correct type", e.getCause() != null ? e.getCause() : e); //$NON-NLS-1$
                            }
                        }

                        pa.setValue(value);
                    } catch (EditorException e) {
                        // A ParseException cause gets a format message; any other failure reports
                        // the exception's own message.
                        if (e.getCause() != null && e.getCause() instanceof ParseException) {
                            CharlesContext.getInstance().error("The value is not in the correct format: " + e.getCause().getMessage());
                        } else {
                            CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
                        }
                    }
                }
            } else if (column == 1) {
                // The current type label is read from the model to compare with the chosen one.
                String oldType = (String) this.getValueAt(node, column);

                // Choosing the type already shown does nothing, so the value is not converted
                // needlessly.
                if (oldType == null || value == null || !oldType.equals(value)) {
                    PropertyAccessor pa = (PropertyAccessor)node;

                    Object oldValue = pa.getValue();

                    try {
                        // Each branch converts the old value through its string form and falls
                        // back to a default when that fails; labels not listed here are ignored.
                        if (value == null || value.equals("Null")) { //$NON-NLS-1$
                            pa.setValue((Object)null);
                            pa.setValueType(null);
                        } else if (value.equals("Undefined")) { //$NON-NLS-1$
                            pa.setValue(new AMFUndefined());
                            pa.setValueType(AMFUndefined.class);
                        } else if (value.equals("Boolean")) { //$NON-NLS-1$
                            if (oldValue != null) {
                                // Example: "TRUE" gives true, but 1.0 gives false, since only the
                                // text "true", ignoring case, parses as true.
                                pa.setValue(Boolean.valueOf(oldValue.toString()));
                            } else {
                                pa.setValue(Boolean.FALSE);
                            }

                            pa.setValueType(Boolean.class);
                        } else if (value.equals("Number")) { //$NON-NLS-1$
                            if (oldValue != null) {
                                try {
                                    // Example: "42" gives 42.0, while true fails to parse and
                                    // becomes 0.0.
                                    pa.setValue(Double.valueOf(oldValue.toString()));
                                } catch (NumberFormatException ePrivate) {
                                    pa.setValue(Double.valueOf(0.0));
                                }
                            } else {
                                pa.setValue(Double.valueOf(0.0));
                            }

                            pa.setValueType(Double.class);
                        } else if (value.equals("String")) { //$NON-NLS-1$
                            if (oldValue != null) {
                                pa.setValue(oldValue.toString());
                            } else {
                                pa.setValue(""); //$NON-NLS-1$
                            }

                            pa.setValueType(String.class);
                        } else if (value.equals("Date")) { //$NON-NLS-1$
                            // Text that AMFDate can't parse falls back to the current time, as
                            // does a null old value.
                            if (oldValue != null) {
                                try {
                                    pa.setValue(AMFDate.valueOf(oldValue.toString()));
                                } catch (ParseException dateEx) {
                                    pa.setValue(new AMFDate(new Date()));
                                }
                            } else {
                                pa.setValue(new AMFDate(new Date()));
                            }

                            pa.setValueType(AMFDate.class);
                        }
                    } catch (EditorException e) {
                        if (e.getCause() != null && e.getCause() instanceof ParseException) {
                            CharlesContext.getInstance().error("The value is not in the correct format: " + e.getCause().getMessage());
                        } else {
                            CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
                        }
                    }
                }
            } else if (column == 0) {
                // Renaming applies only to map entries; other nodes ignore a new name.
                if (node instanceof MapProperty) {
                    ((MapProperty)node).rename((String)value);
                }
            }
        }
    }
}
