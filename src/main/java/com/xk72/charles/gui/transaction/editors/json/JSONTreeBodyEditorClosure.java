/*
 * Cell editor for the JSON tree table that quotes a string value before editing if its raw text
 * would parse as some other JSON type. Without the quotes, saving it unchanged through setValueAt
 * would change its type.
 */
package com.xk72.charles.gui.transaction.editors.json;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.json.JSONObject;

class JSONTreeBodyEditorClosure extends DefaultCellEditor {
    final JSONTreeBodyEditor editor;

    JSONTreeBodyEditorClosure(final JSONTreeBodyEditor editor, final JTextField textField) {
        super(textField);
        this.editor = editor;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable jtable, Object value, final boolean isSelected, final int row, final int column) {
        // Column 1 holds the value's type name, and only string values are handled here.
        if (column == 2 && "String".equals(jtable.getValueAt(row, 1))) {
            // Quote strings that would otherwise be parsed as a different JSON value
            final boolean changed = !value.equals(com.xk72.json.JsonUtils.parseValue((String)value));
            // For example, the string 123 is shown without quotes and would parse as a number, so
            // the editor opens with "123" in quotes, and the saved text parses back to a string.
            if (changed) {
                value = JSONObject.quote((String)value);
            }
        }
        return super.getTableCellEditorComponent(jtable, value, isSelected, row, column);
    }
}
