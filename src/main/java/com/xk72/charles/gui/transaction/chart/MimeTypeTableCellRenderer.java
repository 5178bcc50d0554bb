/*
 * Renders a table cell with the base transaction styling and adds an icon chosen from the cell's
 * MIME type string. A string containing a slash gets the icon IconManager names for it, or the
 * generic icon when it names none; any other value gets no icon.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.IconManager;
import com.xk72.charles.gui.transaction.lib.TransactionTableCellRenderer;
import com.xk72.charles.gui.utils.IconLoader;

import java.awt.Component;

import javax.swing.JTable;

public class MimeTypeTableCellRenderer extends TransactionTableCellRenderer {
    public MimeTypeTableCellRenderer() {
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The super call sets text and colours first; this method then changes only the icon and
        // returns itself.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        if (value instanceof String) {
            final String mimeType = (String) value;
            if (mimeType.indexOf('/') != -1) {
                final String iconName = IconManager.lookupIcon(mimeType);
                if (iconName != null) {
                    setIcon(IconLoader.loadIcon(iconName, table));
                }
                else {
                    setIcon(IconLoader.loadIcon("generic", table));
                }
            }
            else {
                // The icon is cleared explicitly because the one renderer component is reused for
                // every cell, so an earlier row's icon would otherwise remain.
                setIcon(null);
            }
        }
        else {
            setIcon(null);
        }
        
        return this;
    }
}
