/*
 * Provides static factories for the look of form panels: bold labels, read-only wrapped text areas
 * with no background, titled borders, separators and MigLayout managers built from option strings.
 * Each instance also keeps each transaction's tree expansion state in a weak map, so a tree table
 * can be shown again with the same rows expanded.
 */
package com.xk72.charles.gui.utils;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.model.Transaction;

import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public final class FormUtils {

  public static TitledBorder titledBorder(final String title) {
    return new TitledBorder(title);
  }

  public static JLabel boldLabel(final String text) {
    JLabel label;
    label = new JLabel(text);
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    return label;
  }

  public static JTextArea wrappedTextArea(final String text) {
    return textArea(text, 500);
  }

  public static JTextArea textArea(final String text, final int width) {
    return styleTextArea(new MyJTextArea(text, width));
  }

  public static JTextArea plainTextArea(final String text) {
    // This variant has no insets at all and never paints a background.
    return styleTextArea(new JTextArea(text) {

      @Override public Insets getInsets() {
        return new Insets(0, 0, 0, 0);
      }

      @Override public boolean isOpaque() {
        return false;
      }
    });
  }

  public static JTextArea narrowTextArea(final String text) {
    return sizedTextArea(text, 400);
  }

  public static JTextArea sizedTextArea(final String text, final int w) {
    return styleTextArea(new JTextArea(text) {

      @Override public int getColumns() {
        return 10;
      }

      @Override public int getRows() {
        return 2;
      }
    });
  }

  public static JTextArea labelTextArea(final String text) {
    return styleTextArea(new JTextArea(text) {

      @Override public int getColumns() {
        return 8;
      }

      @Override public int getRows() {
        return 2;
      }

      // Leaves a 5-pixel gap on the right and none on the other sides.
      @Override public Insets getInsets() {
        return new Insets(0, 0, 0, 5);
      }
    });
  }

  private static JTextArea styleTextArea(final JTextArea textArea) {
    textArea.setWrapStyleWord(true);
    textArea.setLineWrap(true);
    textArea.setEditable(false);
    // Not focusable, so keyboard focus traversal skips these read-only areas.
    textArea.setFocusable(false);
    // A null background combined with setOpaque(false) lets the parent's background show through.
    textArea.setBackground(null);
    textArea.setOpaque(false);

    return textArea;
  }

  public static LayoutManager defaultLayout() {
    return createLayout(null, null, false, false);
  }

  public static LayoutManager insetLayout() {
    return createLayout("ins " + UIUtils.getDialogInsets(), null, false, false);
  }

  public static LayoutManager dialogLayout() {
    return new MigLayout("wrap, fill, ins dialog", "[fill]");
  }

  public static LayoutManager wideLayout() {
    return layoutWithWidth(500);
  }

  public static LayoutManager narrowLayout() {
    return layoutWithWidth(400);
  }

  public static LayoutManager layoutWithWidth(final int width) {
    // For example, layoutWithWidth(500) gives a single column "[500lp, fill]" with no insets, and
    // wrap puts each component on a row of its own.
    return new MigLayout("wrap, fillx, ins 0", "[" + width + "lp, fill]");
  }

  public static LayoutManager layoutWithOptions(final String layoutOptions, final boolean customLayoutOptions, final boolean fillY) {
    return createLayout("ins 0", layoutOptions, customLayoutOptions, fillY);
  }
  
  public static LayoutManager topInsetLayout() {
    return createLayout("ins 0 n 0 n", null, false, false);
  }
  
  public static LayoutManager createLayout(final String layoutOptions, final String cellLayout, final boolean fillH, final boolean fillY) {
    // fillH picks the row gap that follows the first row constraint: "r" (related) when true, "u"
    // (unrelated) when false.
    return buildLayout(layoutOptions, cellLayout, fillH ? "r" : "u", fillY);
  } 
  
  public static LayoutManager buildLayout(final String layoutOptions, final String cellFillOptions, final String rowHeightConstraints, final boolean fillY) {

    // Traced: defaultLayout passes (null, null, "u", false), giving layout "wrap,fillx", columns
    // "[fill,grow]" and rows "[fill]u". layoutWithOptions("left", true, true) passes ("ins 0",
    // "left", "r", true), giving layout "wrap,fillx,filly,ins 0", columns "[left,fill,grow]" and
    // rows "[fill]r".
    return new MigLayout("wrap,fillx" + (fillY ? ",filly" : "") + (layoutOptions != null ? "," + layoutOptions : ""), "[" + (cellFillOptions != null ? cellFillOptions + "," : "") + "fill,grow]", "[fill]" + rowHeightConstraints);
  }

  public static LayoutManager labelLayout() {
    return labelLayoutWith(null);
  }

  public static LayoutManager labelLayoutWith(final String customOptions) {
    // Two columns, a label column and then a plain one, so the added components alternate label
    // and field along each row.
    return new MigLayout("wrap,ins 0,align center" + (customOptions != null ? "," + customOptions : ""), "[label][]");
  }

  public static void addSeparator(final JPanel panel) {
    // The separator spans the whole row and grows across but not down, with an unrelated gap above
    // and below it.
    panel.add(new JSeparator(), "span, growx, growy 0, gapy u u");
  }
  
  /**
   * Keys are held weakly, so a transaction's saved state is dropped once nothing else refers to
   * that transaction.
   */
  private final Map<Transaction, boolean[]> expansionStates = new WeakHashMap<>();

  public final void restoreExpansion(final Transaction transaction, final JTreeTable treeTable) {
    if (treeTable == null) {
      return;
    }
    
    boolean[] expansionState;
    expansionState = expansionStates.get(transaction);

    // If nothing has been saved for this transaction yet, the tree is left as it is.
    if (expansionState == null) {
      return;
    }

    TreeExpansionUtils.applyExpansion(expansionState, treeTable.getTree());
  }

  public final void saveExpansion(final Transaction transaction, final JTreeTable treeTable) {
    if (treeTable == null) {
      return;
    }

    // Replaces any state saved earlier for the same transaction.
    expansionStates.put(transaction, TreeExpansionUtils.captureExpansion(treeTable.getTree()));
  }

}
