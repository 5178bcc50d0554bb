/*
 * Renders table cells as labels that are opaque only when selected. It remembers the table and
 * cell it last rendered so getToolTipText can lay the text out in that cell's bounds.
 * getToolTipText relies on getTableCellRendererComponent having run first, since it reads the
 * stored table, row and column. The LEFT and RIGHT instances are shared, so that stored state
 * belongs to whichever cell was rendered last.
 */
package com.xk72.charles.gui.lib.table;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import com.xk72.charles.gui.utils.TransactionLabel;

// Provides the tooltip for truncated values
public class CharlesDefaultTableCellRenderer extends DefaultTableCellRenderer {

  public static final CharlesDefaultTableCellRenderer LEFT = new CharlesDefaultTableCellRenderer(JLabel.LEFT);
  public static final CharlesDefaultTableCellRenderer RIGHT;

  static {
    new CharlesDefaultTableCellRenderer(JLabel.CENTER);
    RIGHT = new CharlesDefaultTableCellRenderer(JLabel.RIGHT);
  }

  /**
   * Transient, so the table reference is not serialized along with the renderer.
   */
  private transient JTable table;

  private int lastRow = 0;
  private int lastColumn = 0;

  public CharlesDefaultTableCellRenderer() {
  }

  protected CharlesDefaultTableCellRenderer(int alignment) {
    setHorizontalAlignment(alignment);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    this.table = table;
    lastRow = row;
    lastColumn = column;
    Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    ((JComponent) renderer).setOpaque(isSelected);

    // Numeric cells get TransactionLabel's font adjustment; other values keep the default font.
    if (value instanceof Number) {
      TransactionLabel.fixSystemFont(renderer);
    }

    return renderer;
  }

  @Override
  public String getToolTipText() {
    // An explicitly set tooltip always takes precedence over the truncation check.
    String tip = super.getToolTipText();

    if (tip == null) {
      boolean needToolTip;
      String text = getText();

      if (text != null && !text.isEmpty()) {
        // Passing false excludes intercell spacing, so the measurement uses the area the text is
        // actually drawn in.
        Rectangle cellRect = table.getCellRect(lastRow, lastColumn, false);
        int width = cellRect.width;
        int height = cellRect.height;

        CharlesDefaultTableCellRenderer self = this;

        if (self.getFont() != null) {
          // Lay out the label within the cell to see whether its text gets clipped
          FontMetrics fm = self.getFontMetrics(self.getFont());
          Insets insets = self.getInsets(null);

          String clippedText;
          String labelText = self.getText();

          Rectangle paintViewR = new Rectangle();
          paintViewR.x = insets.left;
          paintViewR.y = insets.top;
          // The text and icon area is the cell size minus the label's insets.
          paintViewR.width = width - (insets.left + insets.right);
          paintViewR.height = height - (insets.top + insets.bottom);

          Rectangle paintIconR = new Rectangle();
          Rectangle paintTextR = new Rectangle();

          // The icon takes part in the layout because it uses up width that the text would
          // otherwise have.
          Icon icon = self.isEnabled() ? self.getIcon() : self.getDisabledIcon();

          // layoutCompoundLabel returns the text as it would be painted, ending in an ellipsis
          // when it does not fit. A long value in a narrow column comes back shortened, so it no
          // longer equals the full text.
          clippedText = SwingUtilities.layoutCompoundLabel(
            self,
            fm,
            labelText,
            icon,
            self.getVerticalAlignment(),
            self.getHorizontalAlignment(),
            self.getVerticalTextPosition(),
            self.getHorizontalTextPosition(),
            paintViewR,
            paintIconR,
            paintTextR,
            self.getIconTextGap());

          needToolTip = !labelText.equals(clippedText);
        } else {
          needToolTip = false;
        }
      } else {
        needToolTip = false;
      }

      if (needToolTip) {
        tip = getText();
      }
    }

    return tip;
  }

}
