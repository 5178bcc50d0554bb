/*
 * Single-column table model listing the URIs held by a cache of protobuf descriptor sets. The URI
 * list is fetched only in refresh, which the constructor and the Clear Cache action call, so the
 * table shows the cache as of the last refresh.
 */
package com.xk72.charles.gui.settings;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.xk72.util.ResourceCache;

import java.net.URI;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class ProtobufSettingsPanel$CacheLocationsTableModel extends AbstractTableModel {
    private final ResourceCache<DescriptorProtos.FileDescriptorSet, Descriptors.DescriptorValidationException> cache;
    private List<URI> cached;

    ProtobufSettingsPanel$CacheLocationsTableModel(ResourceCache<DescriptorProtos.FileDescriptorSet, Descriptors.DescriptorValidationException> cache) {
        this.cache = cache;
        refresh();
    }

    public void refresh() {
        this.cached = cache.getCachedUris();
        // Signals a full data change because the new list can differ in any row.
        fireTableDataChanged();
    }

    /**
     * A runtime exception, such as a row past the end of the list, yields null instead of
     * propagating; columns other than 0 also yield null.
     */
    public Object getValueAt(int row, int col) {
        try {
            URI uri = cached.get(row);
            switch(col) {
                case 0:
                    return uri.toString();
            }
        } catch(RuntimeException e) {}
        return null;
    }

    public int getRowCount() {
        return cached.size();
    }

    public int getColumnCount() {
        return 1;
    }

    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    public String getColumnName(int column) {
        return "Currently Cached Resources";
    }
}
