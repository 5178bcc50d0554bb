/*
 * Border that paints a sort-up icon for ascending order and a sort-down icon for descending order,
 * vertically centred in the header cell. It paints nothing for any other order, or when the
 * label's text leaves too little room for the icon.
 */
package com.xk72.charles.gui.lib.table;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SortOrder;
import javax.swing.border.AbstractBorder;

import com.xk72.charles.gui.utils.IconLoader;

class CharlesDefaultTableHeaderCellRenderer$TableHeaderCellBorder extends AbstractBorder {

  private final int alignment;
  private final SortOrder sortOrder;

  CharlesDefaultTableHeaderCellRenderer$TableHeaderCellBorder(int alignment, SortOrder sortOrder) {
    this.alignment = alignment;
    this.sortOrder = sortOrder;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    ImageIcon icon;

    switch (sortOrder) {
      case ASCENDING:
      icon = IconLoader.loadIcon("sort-up", "table");
      break;

      case DESCENDING:
      icon = IconLoader.loadIcon("sort-down", "table");
      break;

      default:
      icon = null;
      break;
    }

    if (icon != null) {
      ImageIcon iconRef = icon;
      Component comp = c;
      CharlesDefaultTableHeaderCellRenderer$TableHeaderCellBorder self = this;

      boolean hasSpace;

      if (comp instanceof JLabel) {
        JLabel label = (JLabel) comp;
        FontMetrics fm = label.getFontMetrics(label.getFont());
        String labelText = label.getText();
        int textWidth = fm.stringWidth(labelText);

        // Text that is not centred leaves all the free width on one side; centred text leaves half
        // on each side. For example, with width 100, an icon width of 10 and text width 80, the
        // left-aligned case has 20 >= 12 and shows the icon, while the centred case has 10 < 12
        // and does not.
        if (self.alignment != JLabel.CENTER) {
          hasSpace = width - textWidth >= iconRef.getIconWidth() + 2;
        } else {
          hasSpace = (width - textWidth) / 2 >= iconRef.getIconWidth() + 2;
        }
      } else {
        // Components that are not labels cannot be measured, so they always get the icon.
        hasSpace = true;
      }

      if (hasSpace) {
        // Right-aligned labels get the icon at x 0, at the left edge, away from the text; all
        // others get it flush with the right edge.
        icon.paintIcon(c, g, alignment == JLabel.RIGHT ? 0 : x + width - icon.getIconWidth(), y + (height / 2 - icon.getIconHeight() / 2));
      }
    }
  }

}
