/*
 * Edits Protobuf tree-table cells by routing each edit to one of two Swing editors, chosen from
 * the field's type: a combo box for enums and booleans, a text field otherwise.
 * getTableCellEditorComponent picks the editor and records it as active, and stopCellEditing and
 * cancelCellEditing end the edit and clear it. Listeners are added to both editors, so whichever
 * one is active notifies the table. pendingValue keeps the starting value and, after a successful
 * stop, the committed one. This lets getCellEditorValue still answer once no editor is active.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.xk72.charles.gui.transaction.viewers.protobuf.EntryNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.FieldValueNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class ProtobufTableCellEditor implements TableCellEditor {
    /**
     * Combo options for bool fields: the strings "true" and "false".
     */
    private static final String[] BOOLEAN_VALUES = new String[]{Boolean.TRUE.toString(), Boolean.FALSE.toString()};

    /**
     * The default editor. This uses a simple text field.
     */
    private final DefaultCellEditor textEditor = new DefaultCellEditor(new JTextField());

    /**
     * The combo editor for enums and booleans.
     */
    private final DefaultCellEditor comboEditor = new ProtocolBuffersTableCellEditorClosure(this, new JComboBox<>());

    /**
     * The currently active editor.
     */
    private DefaultCellEditor activeEditor = null;

    /**
     * The value being edited, or the last committed value.
     */
    private Object pendingValue = null;

    public ProtobufTableCellEditor() {
        ((JComponent)textEditor.getComponent()).setBorder(new LineBorder(Color.black));
        ((JComboBox)comboEditor.getComponent()).putClientProperty("JComponent.isCellEditor", false);
    }

    @Override
    public boolean isCellEditable(EventObject eventObject) {
        // Mouse edits need a double click; keyboard and other events start editing at once.
        if (eventObject instanceof MouseEvent) {
            return ((MouseEvent)eventObject).getClickCount() >= 2;
        }

        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject eventObject) {
        return true;
    }

    @Override
    public Object getCellEditorValue() {
        if (activeEditor != null) {
            return activeEditor.getCellEditorValue();
        } else {
            return pendingValue;
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Column 0 of each row holds the key node, and it is read whichever column is being
        // edited.
        final ProtobufNode keyNode = (ProtobufNode)table.getValueAt(row, 0);

        final FieldDescriptor fieldDescriptor;
        // A key cell takes the descriptor from the parent entry; other columns assume the row's
        // node is a field value node.
        if (column == 0) {
            fieldDescriptor = ((EntryNode)keyNode.getParent()).getFieldDescriptor();
        } else {
            fieldDescriptor = ((FieldValueNode)keyNode).getFieldDescriptor();
        }

        // The single combo box is shared, so its model is replaced on every call, and for enums
        // its editable flag is set too.
        JComboBox comboBox = (JComboBox)comboEditor.getComponent();
        if (fieldDescriptor.getType() == FieldDescriptor.Type.ENUM) {
            // Options follow declaration order, so an enum with values RED and GREEN yields "RED"
            // then "GREEN".
            List<EnumValueDescriptor> values = fieldDescriptor.getEnumType().getValues();
            String[] options = new String[values.size()];
            for (int i = 0; i < options.length; i++) {
                options[i] = values.get(i).getName();
            }

            comboBox.setModel(new DefaultComboBoxModel<String>(options));
            // Free text entry is only allowed for proto3 enums.
            comboBox.setEditable(fieldDescriptor.getFile().getSyntax() == FileDescriptor.Syntax.PROTO3);

            activeEditor = comboEditor;
        } else if (fieldDescriptor.getType() == FieldDescriptor.Type.BOOL) {
            comboBox.setModel(new DefaultComboBoxModel<String>(BOOLEAN_VALUES));
            activeEditor = comboEditor;
        } else {
            activeEditor = textEditor;
        }

        // Kept so getCellEditorValue returns the value the edit began with if the edit is
        // cancelled.
        pendingValue = value;

        return activeEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public boolean stopCellEditing() {
        if (activeEditor != null) {
            // If the delegate refuses to stop, it stays active and pendingValue keeps the starting
            // value.
            boolean ret = activeEditor.stopCellEditing();
            if (ret) {
                pendingValue = activeEditor.getCellEditorValue();
                activeEditor = null;
            }
            return ret;
        }
        // With no active editor there is nothing to stop, so the table may proceed.
        return true;
    }

    @Override
    public void cancelCellEditing() {
        // pendingValue is left as it was, so the value from when the edit began is still reported.
        if (activeEditor != null) {
            activeEditor.cancelCellEditing();
            activeEditor = null;
        }
    }

    @Override
    public void addCellEditorListener(CellEditorListener cellEditorListener) {
        textEditor.addCellEditorListener(cellEditorListener);
        comboEditor.addCellEditorListener(cellEditorListener);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener cellEditorListener) {
        textEditor.removeCellEditorListener(cellEditorListener);
        comboEditor.removeCellEditorListener(cellEditorListener);
    }
}
