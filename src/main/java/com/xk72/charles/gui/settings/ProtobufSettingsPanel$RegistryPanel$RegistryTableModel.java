/*
 * Table model listing the descriptors registered in the protobuf registry, showing one name per
 * row. newRow lets the user pick a .desc file, and addRow loads it into the registry under its
 * file name. removeRows asks the registry to remove each chosen descriptor, and each successful
 * path then calls refreshDescriptors to reload the array and fire row events. Failures are
 * reported through the panel's context, cells are never editable, and the row copy, move and list
 * operations throw UnsupportedOperationException.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.table.ColumnFilterTarget;
import com.xk72.charles.gui.transaction.viewers.protobuf.AbstractProtocolBuffersViewer;
import com.xk72.charles.gui.utils.FileChooserUtils;
import com.xk72.charles.lib.ExtensionFileFilter;
import com.xk72.protobuf.ProtobufRegistry;
import com.xk72.protobuf.RegisteredDescriptor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.table.AbstractTableModel;

class ProtobufSettingsPanel$RegistryPanel$RegistryTableModel extends AbstractTableModel implements ColumnFilterTarget<File> {
    /**
     * The registry is taken from the viewer's static accessor once, when the model is created.
     */
    private ProtobufRegistry registry = AbstractProtocolBuffersViewer.getRegistry();
    private RegisteredDescriptor[] descriptors;
    final ProtobufSettingsPanel$RegistryPanel panel;

    ProtobufSettingsPanel$RegistryPanel$RegistryTableModel(ProtobufSettingsPanel$RegistryPanel panel) {
        super();
        this.panel = panel;
        refreshDescriptors();
    }

    /**
     * Fires events from the change in count. For example, going from 2 to 4 descriptors reports
     * rows 0–1 updated and 2–3 inserted.
     */
    private void refreshDescriptors() {
        int oldSize = descriptors == null ? 0 : descriptors.length;
        descriptors = registry.getDescriptorSet().getDescriptors();
        int newSize = descriptors.length;
        if(newSize < oldSize) {
            fireTableRowsUpdated(0, newSize - 1);
            fireTableRowsDeleted(newSize, oldSize - 1);
        } else if(newSize > oldSize) {
            fireTableRowsUpdated(0, oldSize - 1);
            fireTableRowsInserted(oldSize, newSize - 1);
        } else
            fireTableRowsUpdated(0, oldSize - 1);
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public String getColumnName(int column) {
        switch(column) {
            case 0: return "Descriptor";
        }
        return null;
    }

    public int getRowCount() {
        return descriptors.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        RegisteredDescriptor descriptor = descriptors[rowIndex];
        switch(columnIndex) {
            case 0: return descriptor.name;
        }
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * The "desc" filter is preselected while the all-files choice stays available. A cancelled
     * dialog returns null, which addRow treats as nothing to add.
     */
    public File newRow() {
        JFileChooser fc = FileChooserUtils.createFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        ExtensionFileFilter filter = new ExtensionFileFilter("desc");
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(filter);

        int ret = fc.showOpenDialog(panel);
        if(ret == JFileChooser.APPROVE_OPTION)
            return fc.getSelectedFile();
        return null;
    }

    /**
     * Returns -1 for a null file, when no descriptor matches the file name or when reading or
     * registering fails; failures are also reported.
     */
    public int addRow(File row) {
        if(row == null) return -1;

        try {
            // try-with-resources closes the file stream before the refresh and lookup run.
            try(InputStream is = new BufferedInputStream(new FileInputStream(row))) {
                registry.addDescriptor(row.getName(), is);
            }
            refreshDescriptors();
            // Returns the first row whose descriptor name equals the file name used at
            // registration.
            for(int i = 0; i < descriptors.length; i++) {
                if(row.getName().equals(descriptors[i].name))
                    return i;
            }
        } catch(Exception e) {
            panel.ctx.error("Error", "Error adding descriptor " + row.getName() + ".  The most likely reason " +
                    "for this error is that the uploaded file is not a valid descriptor or is missing required dependencies.  " +
                    "You can upload any required descriptors first and then retry.", e);
        }

        return -1;
    }

    public boolean isRemovable(int row) {
        // Rows 0 and 1 report as not removable; every later row is removable.
        if(row > 1) return true;
        return false;
    }

    /**
     * Indices refer to the array as it was before removal, since the refresh follows the loop. A
     * failure on one descriptor is reported and the remaining rows are still attempted.
     */
    public void removeRows(int[] rows, int[] modelRows) {
        for(int row : modelRows) {
            RegisteredDescriptor descriptor = descriptors[row];
            try {
                registry.removeDescriptor(descriptor);
            } catch(Exception e) {
                panel.ctx.error("Error", "Error deleting descriptor " + descriptor.name + ".  " +
                        "The most likely reason for this error is that the descriptor you attempted to delete " +
                        "contains definitions required by one of the remaining descriptors.", e);
            }
        }
        refreshDescriptors();
    }

    public File getRowAt(int model_row) {
        throw new UnsupportedOperationException();
    }

    public void setRowAt(int model_row, File row) {
        throw new UnsupportedOperationException();
    }

    public int[] shiftRows(int[] model_rows, int direction) {
        throw new UnsupportedOperationException();
    }

    public int[] moveRows(int[] model_rows, int offset) {
        throw new UnsupportedOperationException();
    }

    public List<File> getRows() {
        throw new UnsupportedOperationException();
    }

    public void setRows(List<File> rows) {
        throw new UnsupportedOperationException();
    }
}
