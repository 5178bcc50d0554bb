/*
 * Mirrors scrolling between two scroll panes: when a vertical or horizontal scroll bar of one pane
 * changes, the matching bar of the other pane is set to the same value.
 */
package com.xk72.charles.gui.utils;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;

final class ScrollBarSynchronizer implements AdjustmentListener {
  private boolean syncing;
  private JScrollPane sp1, sp2;

  ScrollBarSynchronizer(final JScrollPane sp1, final JScrollPane sp2) {
    this.sp1 = sp1;
    this.sp2 = sp2;
  }

  @Override public final void adjustmentValueChanged(final AdjustmentEvent e) {
    // setValue on the other bar raises its own adjustment event. If this listener is registered
    // there too, the flag makes that echo return at once instead of setting the first bar back.
    if (syncing)
      return;
    syncing = true;

    final Object source;

    // Values are copied as they are, not scaled, so panes whose content differs in length line up
    // by position, and setValue keeps each value inside the target bar's range.
    if ((source = e.getSource()) == sp1.getVerticalScrollBar())
      sp2.getVerticalScrollBar().setValue(sp1.getVerticalScrollBar().getValue());
    else if (source == sp2.getVerticalScrollBar())
      sp1.getVerticalScrollBar().setValue(sp2.getVerticalScrollBar().getValue());
    else if (source == sp1.getHorizontalScrollBar())
      sp2.getHorizontalScrollBar().setValue(sp1.getHorizontalScrollBar().getValue());
    else if (source == sp2.getHorizontalScrollBar())
      sp1.getHorizontalScrollBar().setValue(sp2.getHorizontalScrollBar().getValue());

    syncing = false;
  }

}
