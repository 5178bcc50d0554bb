/*
 * Right-aligned renderer that turns Duration values into UnitAwareFormatter's short duration text
 * before normal rendering. It then applies the same TransactionLabel font adjustment that the base
 * class gives numbers.
 */
package com.xk72.charles.gui.lib.table;

import java.awt.Component;
import java.time.Duration;

import javax.swing.JLabel;
import javax.swing.JTable;

import com.xk72.charles.gui.utils.TransactionLabel;
import com.xk72.charles.lib.UnitAwareFormatter;
import com.xk72.charles.lib.ValueFormatter;

// Renders Duration instances as formatted Strings; other values are rendered as usual
public class DurationTableCellRenderer extends CharlesDefaultTableCellRenderer {
  
  private final ValueFormatter formatter = new UnitAwareFormatter();

  public DurationTableCellRenderer() {
    super(JLabel.RIGHT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    boolean needsFix = false;

    if (value instanceof Duration) {
      // toMillis drops anything below a millisecond before formatting.
      value = formatter.formatShortDuration(((Duration) value).toMillis());
      needsFix = true;
    }

    Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    // The value is now a String, which fails the base class's Number check, so the font adjustment
    // is applied here instead.
    if (needsFix) {
      TransactionLabel.fixSystemFont(renderer);
    }
    
    return renderer;
  }

}
