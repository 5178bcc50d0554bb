/*
 * Custom Swing delegate for a JTabbedPane that paints each tab as a flat filled rectangle with a
 * bold title, draws thin separators between tabs and a line under them, and shows a × close mark
 * on the rolled-over tab. installDefaults sets the insets and the color palette, and paintTab
 * picks from it by selection, rollover, whether the window is active and whether the dark
 * appearance is on. setHoverTab, setCloseTab and setRolloverTab record indices that paintTab
 * reads, repainting only the affected tab rectangles. The inherited rects array must already be
 * laid out before hit testing or painting, because every method here indexes it.
 */
package com.xk72.charles.gui.laf;

import com.xk72.charles.gui.utils.Appearance;
import com.xk72.charles.gui.utils.UIUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class FramesTabbedPaneUI extends BasicTabbedPaneUI {

  private Color lightNormalText;
  private Color lightSelectedText;
  private Color rolloverText;
  private Color darkSelectedText;
  private Color whiteSelectedText;
  private Color darkNormalText;
  private Color darkNormalTextAlt;
  private Color disabledSelectedText;
  private Color lightTabFill;
  private Color darkTabFill;
  private Color lightTabBorder;
  private Color darkTabBorder;
  private Color rolloverTabFill;
  private Color rolloverTabFillAlt;
  private Color selectedTabFill;
  private Color selectedTabFillAlt;
  private Color selectedTabBorder;
  private Color selectedTabBorderAlt;

  TabPaneState state;
  private Font closeFont = new Font(".System.14", Font.PLAIN, 14);
  /**
   * Index of the tab whose close mark area is under the hover point, or -1 for none; it only
   * changes the close mark's color.
   */
  private int hoverTabIndex = -1;
  /**
   * Same convention as hoverTabIndex, for the tab targeted by a close press; -1 means none.
   */
  private int closeTabIndex = -1;

  public static ComponentUI createUI(JComponent c) {
    return new FramesTabbedPaneUI();
  }

  /**
   * Demo launcher showing three tabs with a white, a red and a non-opaque content panel.
   */
  public static void main(String[] args) {
    JFrame f = new JFrame("Frames Tabbed Pane UI");
    JTabbedPane tp = new JTabbedPane(JTabbedPane.TOP);
    tp.setBackground(Color.pink);
    tp.setUI((TabbedPaneUI) FramesTabbedPaneUI.createUI(tp));

    JPanel panel = new JPanel();
    panel.setBackground(Color.white);
    tp.add("Long Label", panel);

    panel = new JPanel();
    panel.setBackground(Color.red);
    tp.add("P2", panel);

    panel = new JPanel();
    panel.setOpaque(false);
    tp.add("P3", panel);
    f.getContentPane().add(tp, BorderLayout.CENTER);

    f.setBounds(0, 0, 500, 500);
    f.setVisible(true);
  }

  public FramesTabbedPaneUI() {
  }

  public FramesTabbedPaneUI(TabPaneState state) {
    this.state = state;
  }

  protected LayoutManager createLayoutManager() {
    return new TabLayoutManager(this);
  }

  /**
   * Left empty so no content border is drawn; contentBorderInsets is zero to match.
   */
  protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
  }

  protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
    int tabCount = tabPane.getTabCount();

    Rectangle iconRect = new Rectangle();
    Rectangle textRect = new Rectangle();
    Rectangle clipRect = g.getClipBounds();

    for (int i = 0; i < tabCount; i++) {
      // Only tabs touching the clip are repainted, but separators are drawn for all tabs
      // afterwards so they sit on top of the fills.
      if (rects[i].intersects(clipRect)) {
        paintTab(g, tabPlacement, rects, i, iconRect, textRect);
      }
    }
    paintTabSeparators(g, rects, tabCount);
  }

  protected void paintTab(Graphics g, int tabPlacement, Rectangle[] paintRects, int tabIndex, Rectangle iconRect, Rectangle textRect) {
    Rectangle thisTab = paintRects[tabIndex];
    boolean selected = (tabPane.getSelectedIndex() == tabIndex);
    String title = tabPane.getTitleAt(tabIndex);

    // The same bold font feeds both layoutLabel's metrics and drawString, so textRect matches the
    // drawn width.
    Font font = tabPane.getFont().deriveFont(Font.BOLD);
    FontMetrics metrics = g.getFontMetrics(font);

    layoutLabel(tabPlacement, metrics, tabIndex, title, getIconForTab(tabIndex), thisTab, iconRect, textRect, selected);

    Graphics2D gnew = (Graphics2D) g;

    gnew.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    boolean rollover = (getRolloverTab() == tabIndex);

    Color fill = null;
    if (selected) {
      // Inactive windows use the lower-alpha "border" colors, so a selected tab in the light
      // appearance fills with (212,212,212,32) instead of alpha 64.
      fill = UIUtils.isWindowActive((JComponent) tabPane) ? (Appearance.isDark(tabPane) ? selectedTabFillAlt : selectedTabFill) : (Appearance.isDark(tabPane) ? selectedTabBorderAlt : selectedTabBorder);
    } else if (rollover) {
      fill = (Appearance.isDark(tabPane) ? rolloverTabFillAlt : rolloverTabFill);
    } else {
      fill = UIUtils.isWindowActive((JComponent) tabPane) ? (Appearance.isDark(tabPane) ? darkTabFill : lightTabFill) : (Appearance.isDark(tabPane) ? darkTabBorder : lightTabBorder);
    }

    g.setColor(fill);
    gnew.fillRect(thisTab.x, thisTab.y, thisTab.width, thisTab.height);

    g.setFont(font);
    if (tabPane.isEnabled() && tabPane.isEnabledAt(tabIndex)) {
      g.setColor(selected ? getSelectedTextColor() : rollover ? rolloverText : getNormalTextColor());
      g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
    } else {
      g.setColor(tabPane.getBackgroundAt(tabIndex).brighter());
      g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
      g.setColor(tabPane.getBackgroundAt(tabIndex).darker());
      g.drawString(title, textRect.x - 1, textRect.y + metrics.getAscent() - 1);
    }

    // The close mark is shown only on the rollover tab; it is highlighted when that tab is also
    // the hover or close target.
    if (rollover) {
      if (tabIndex == closeTabIndex) {
        g.setColor(getSelectedTextColor());
      } else if (tabIndex == hoverTabIndex) {
        g.setColor(getSelectedTextColor());
      } else {
        g.setColor(getNormalTextColor());
      }
      gnew.setFont(closeFont);

      // Baseline sits 3.5 px below the tab's vertical center, rounded; a tab at y 0 with height 24
      // gives round(15.5) = 16.
      gnew.drawString("\u00D7", thisTab.x + 7 - 1, Math.round(thisTab.y + thisTab.height / (float) 2 + 3.5f));
    }
  }

  private static void paintTabSeparators(Graphics g, Rectangle[] paintRects, int tabCount) {
    // A copy is used so the inverse transform and stroke set below do not leak to the caller's
    // Graphics.
    Graphics2D gnew = (Graphics2D) g.create();

    AffineTransform aft = gnew.getFontRenderContext().getTransform();

    gnew.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    gnew.setColor(Appearance.getSeparatorColor());
    float strokeWidth = 1.0f;

    try {
      // Undoing the device scale lets lines be placed on whole device pixels; endpoints are mapped
      // through aft by hand below, and the stroke width takes the x scale, e.g. 2.0 on a 2x
      // display.
      gnew.transform(aft.createInverse());
      strokeWidth = (float) aft.getScaleX();
    } catch (NoninvertibleTransformException nt) {
      /* ignore */
    }

    // With a scale of 1 or less the default stroke is kept.
    if (strokeWidth > 1.0f) {
      gnew.setStroke(new BasicStroke(strokeWidth));
    }

    float[] coords = new float[4];

    int xMin = -1;
    int xMax = -1;
    int yMax = -1;

    // Paint the separator between each pair of tabs
    for (int i = 0; i < tabCount - 1; i++) {

      // Only tabCount - 1 separators are drawn, none after the last tab; with a single tab the
      // loop never runs, xMin stays -1 and the bottom line is skipped.
      Rectangle rct = paintRects[i];

      int x = rct.x + rct.width;
      coords[0] = x;
      coords[1] = rct.y;
      coords[2] = x;
      coords[3] = rct.height - 1;

      if (i == 0) {
        xMin = rct.x;
      }
      xMax = x + rct.width + 1;
      yMax = Math.max(rct.y + rct.height, yMax);

      aft.transform(coords, 0, coords, 0, 2);
      gnew.drawLine((int) coords[0] - 1, (int) coords[1], (int) coords[2] - 1, (int) coords[3] - 1);
    }

    // All three stay -1 unless the loop ran at least once.
    if (xMin != -1 && xMax != -1 && yMax != -1) {
      coords[0] = xMin;
      coords[1] = yMax;
      coords[2] = xMax;
      coords[3] = yMax;
      aft.transform(coords, 0, coords, 0, 2);
      gnew.drawLine((int) coords[0], (int) coords[1] - 1, (int) coords[2] + 1, (int) coords[3] - 1);
    }
  }

  protected int getTabLabelShiftX(int tabPlacement, int tabIndex, boolean isSelected) {
    return 0;
  }

  protected int getTabLabelShiftY(int tabPlacement, int tabIndex, boolean isSelected) {
    return 0;
  }

  protected void installDefaults() {
    // Called first so the insets assigned next replace the inherited defaults rather than being
    // overwritten by them.
    super.installDefaults();

    tabAreaInsets = new Insets(0, 0, 0, 0);
    tabInsets = new Insets(5, 5, 5, 5);
    contentBorderInsets = new Insets(0, 0, 0, 0);

    lightNormalText = new Color(103, 103, 103);
    lightSelectedText = new Color(96, 97, 98);
    // Rollover text reuses the light normal color rather than having its own value.
    rolloverText = lightNormalText;
    darkSelectedText = new Color(33, 33, 33);
    whiteSelectedText = new Color(255, 255, 255);

    darkNormalText = new Color(107, 107, 107);
    disabledSelectedText = new Color(119, 119, 119);
    darkNormalTextAlt = new Color(107, 107, 107);

    lightTabFill = new Color(196, 196, 196, 128);
    darkTabFill = new Color(39, 40, 40, 96);
    lightTabBorder = new Color(196, 196, 196, 96);
    darkTabBorder = new Color(39, 40, 40, 96);

    rolloverTabFill = new Color(189, 189, 189);
    rolloverTabFillAlt = new Color(33, 34, 35);

    selectedTabFill = new Color(212, 212, 212, 64);
    selectedTabFillAlt = new Color(61, 63, 62, 64);
    selectedTabBorder = new Color(212, 212, 212, 32);
    selectedTabBorderAlt = new Color(61, 63, 62, 64);
  }

  protected void installListeners() {
    super.installListeners();
    tabPane.addContainerListener(new TabContainerListener(this));

    // listen for mouse clicks and movements on the tabs
    TabMouseHandler handler = new TabMouseHandler(this);
    tabPane.addMouseListener(handler);
    tabPane.addMouseMotionListener(handler);
  }

  final void setHoverTabAt(int x, int y) {
    setHoverTab(tabIndexAt(x, y));
  }

  final void setHoverTab(int index) {
    // The previously marked tab is repainted when the index moves so its close mark loses the
    // highlight; the new tab is repainted too.
    if (index != hoverTabIndex && hoverTabIndex != -1) {
      tabPane.repaint(rects[hoverTabIndex]);
    }
    hoverTabIndex = index;
    if (index != -1) {
      tabPane.repaint(rects[index]);
    }
  }

  final void setCloseTabAt(int x, int y) {
    setCloseTab(tabIndexAt(x, y));
  }

  final void setCloseTab(int index) {
    if (index != closeTabIndex && closeTabIndex != -1) {
      tabPane.repaint(rects[closeTabIndex]);
    }
    closeTabIndex = index;
    if (index != -1) {
      tabPane.repaint(rects[index]);
    }
  }

  // Returns the index of the tab whose close mark area contains the point, or -1
  final int tabIndexAt(int x, int y) {
    for (int i = 0; i < rects.length; i++) {
      Rectangle r = rects[i];
      // The hit box is a 7 by 6 mark at r.x + 7, vertically centered, padded by 5 on every side: x
      // in [r.x + 2, r.x + 19) and, for a tab at y 0 with height 24, y in [4, 20). The first
      // matching tab wins.
      if (x >= r.x + 7 - 5 && x < r.x + 7 + 7 + 5 && y >= r.y + r.height / 2 - 3 - 5 && y < r.y + r.height / 2 + 3 + 5) {
        return i;
      }
    }
    return -1;
  }

  protected void setRolloverTab(int index) {
    int oldIndex = getRolloverTab();
    super.setRolloverTab(index);
    // Old and new rollover tabs are repainted in one call using the union of their rectangles;
    // when the index is unchanged nothing is repainted.
    if (oldIndex != index) {
      Rectangle r = null;
      if (oldIndex != -1) {
        r = rects[oldIndex];
      }
      if (index != -1) {
        if (r != null) {
          r = r.union(rects[index]);
        } else {
          r = rects[index];
        }
      }
      tabPane.repaint(r);
    }
  }

  private Color getNormalTextColor() {
    // The choice depends on appearance first and window activity second; the dark appearance in an
    // active window reuses lightSelectedText.
    if (Appearance.isDark(tabPane)) {
      if (UIUtils.isWindowActive((JComponent) tabPane)) {
        return lightSelectedText;
      } else {
        return darkNormalTextAlt;
      }
    } else {
      if (UIUtils.isWindowActive((JComponent) tabPane)) {
        return lightNormalText;
      } else {
        return darkNormalText;
      }
    }
  }

  private Color getSelectedTextColor() {
    // An inactive window always gets the gray disabledSelectedText, whatever the appearance.
    if (UIUtils.isWindowActive((JComponent) tabPane)) {
      if (Appearance.isDark(tabPane)) {
        return whiteSelectedText;
      } else {
        return darkSelectedText;
      }
    } else {
      return disabledSelectedText;
    }
  }

}
