/*
 * Header renderer that marks the table's primary sort column with a border showing the sort
 * direction. The border is added only when the table has a row sorter and the header is not being
 * painted for printing. The three shared instances differ only in horizontal alignment, which the
 * border also uses to decide where the icon goes.
 */
package com.xk72.charles.gui.lib.table;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

public class CharlesDefaultTableHeaderCellRenderer extends CharlesDefaultTableCellRenderer {

  public static final CharlesDefaultTableHeaderCellRenderer LEFT2 = new CharlesDefaultTableHeaderCellRenderer(JLabel.LEFT);
  public static final CharlesDefaultTableHeaderCellRenderer CENTER = new CharlesDefaultTableHeaderCellRenderer(JLabel.CENTER);
  public static final CharlesDefaultTableHeaderCellRenderer RIGHT2 = new CharlesDefaultTableHeaderCellRenderer(JLabel.RIGHT);

  public CharlesDefaultTableHeaderCellRenderer(int alignment) {
    super(alignment);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // DefaultTableCellRenderer sets the border again on every call, so the sort border from one
    // header cell does not carry over to the next cell drawn with this shared instance.
    Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    if (!table.getTableHeader().isPaintingForPrint() && table.getRowSorter() != null) {
      SortOrder sortOrder = getSortOrder(table, column);

      if (sortOrder != null) {
        // A new border is created on each render because both alignment and sort order can differ
        // from one call to the next.
        CharlesDefaultTableHeaderCellRenderer$TableHeaderCellBorder border = new CharlesDefaultTableHeaderCellRenderer$TableHeaderCellBorder(getHorizontalAlignment(),  sortOrder);
        ((JComponent) renderer).setBorder(border);
      }
    }

    return renderer;
  }

  private SortOrder getSortOrder(JTable table, int viewColumn) {
    SortOrder sortOrder = null;

    if (table != null && table.getRowSorter() != null) {
      // Sort keys refer to model columns, so the view index is converted first; after a column is
      // dragged, view column 0 may be model column 2.
      int modelColumn = table.convertColumnIndexToModel(viewColumn);
      List<? extends RowSorter.SortKey> sortKeys = table.getRowSorter().getSortKeys();

      // Only the first sort key counts, so secondary sort columns get no icon.
      if (!sortKeys.isEmpty() && sortKeys.get(0).getColumn() == modelColumn) {
        return sortKeys.get(0).getSortOrder();
      }
    }

    return sortOrder;
  }

}
