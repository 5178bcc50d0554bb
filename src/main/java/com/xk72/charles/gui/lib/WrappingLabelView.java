package com.xk72.charles.gui.lib;

import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.LabelView;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.View;

final class WrappingLabelView extends LabelView {

  private float cachedMinSpan = -1;

  WrappingLabelView(Element element) {
    super(element);
    checkPainter();
    GlyphView.GlyphPainter glyphPainter = getGlyphPainter();
    setGlyphPainter(new WrappingGlyphPainter(glyphPainter));
  }

  @Override
  public final float getTabbedSpan(float x, TabExpander e) {
    int start = getStartOffset();
    int length = getEndOffset() - start;

    if (length > 1000) { // very long text gets a fixed span instead of measuring it
      return 10000f;
    }

    return super.getTabbedSpan(x, e);
  }

  // The minimum horizontal span is the width of the widest run between whitespace characters
  @Override
  public final float getMinimumSpan(int axis) {
    switch (axis) {
    case View.X_AXIS:
      if (cachedMinSpan < 0) {
        cachedMinSpan = 0;
        int start = getStartOffset();
        int p1 = getEndOffset();
        Segment s = getText(start, p1);
        char c = s.first();
        int partialStart = start;
        boolean previousHighSurrogate = false;
        char previousHighSurrogateChar = '\u0000';
        while (start < p1) {
          if (previousHighSurrogate) {
            previousHighSurrogate = false;
            if (Character.isWhitespace(Character.toCodePoint(previousHighSurrogateChar, c))) {
              cachedMinSpan = Math.max(cachedMinSpan, getPartialSpan(partialStart, start));
              partialStart = start + 1;
            }
          } else if (Character.isHighSurrogate(c)) {
            previousHighSurrogate = true;
            previousHighSurrogateChar = c;
          } else if (Character.isWhitespace(c)) {
            cachedMinSpan = Math.max(cachedMinSpan, getPartialSpan(partialStart, start));
            partialStart = start + 1;
          }

          c = s.next();
          start++;
        }
        if (partialStart < p1) {
          cachedMinSpan = Math.max(cachedMinSpan, getPartialSpan(partialStart, p1));
        }
      }
      return cachedMinSpan;
    case View.Y_AXIS:
      return super.getMinimumSpan(axis);
    default:
      throw new IllegalArgumentException("Invalid axis: " + axis);
    }
  }

}
