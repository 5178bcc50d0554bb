/*
 * Gives each thread its own Segment, created lazily on its first get.
 */
package com.xk72.charles.gui.lib;

import javax.swing.text.Segment;

final class SegmentThreadLocal extends ThreadLocal {

  @Override
  protected final Object initialValue() {
    return new Segment();
  }

}
