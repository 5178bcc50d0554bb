/*
 * Paints a list of images stacked top to bottom on a white background, each under a text line with
 * its width × height. It also reports a preferred size that covers the whole stack. setImages and
 * clearImages replace the list and repaint, and paint and getPreferredSize each walk the current
 * list.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.utils.TransactionLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.List;

import javax.swing.JPanel;

/**
 * {@link JPanel} that displays one or more images, each below a line with its dimensions.
 */
public class MultiImagePanel extends JPanel {

  private List<? extends Image> images;
  private final Font font;

  public MultiImagePanel() {
    setBackground(Color.white);
    font = TransactionLabel.getUIFont("Label");
  }

  @Override
  public void paint(final Graphics g) {
    super.paint(g);
    if (images != null) {
      g.setFont(font);
      int y = 0;
      final int indentationLevel = 10;
      // Each image gets a label band of 10 plus the font size, then the image, then a 10-pixel
      // gap; with a 12-point font a 100-pixel-high image moves y down by 22 + 100 + 10 = 132.
      final int dimensionIndent = indentationLevel + font.getSize();

      for (final Image image : images) {
        final int imageWidth = image.getWidth(null);
        final int imageHeight = image.getHeight(null);
        // getWidth and getHeight return -1 while the size is not yet known, and then no label is
        // drawn; passing this panel as observer to drawImage lets it repaint as loading goes on.
        if (imageWidth >= 0 && imageHeight >= 0) {
          g.drawString(imageWidth + " \u00d7 " + imageHeight, 0, y + font.getSize() + 3);
        }
        g.drawImage(image, 0, y + dimensionIndent, this);
        y += imageHeight + dimensionIndent + indentationLevel;
      }
    }
  }

  public boolean hasImages() {
    return images != null && !images.isEmpty();
  }

  public void setImages(final List<? extends Image> images) {
    this.images = images;
    repaint();
  }

  public void clearImages() {
    this.images = null;
    repaint();
  }

  @Override
  public Dimension getPreferredSize() {
    if (images != null) {
      int preferredHeight = 0;
      int preferredWidth = 0;
      final int indentationLevel = 10;
      for (final Image image : images) {
        // The sum adds the same steps per image as paint (height, font size and two 10-pixel
        // gaps), so the preferred size fits the painted stack; the width is that of the widest
        // image.
        preferredHeight += image.getHeight(null);
        preferredHeight += font.getSize();
        preferredHeight += indentationLevel;
        preferredHeight += indentationLevel;
        preferredWidth = Math.max(preferredWidth, image.getWidth(null));
      }
      return new Dimension(preferredWidth, preferredHeight);
    }
    else {
      return super.getPreferredSize();
    }
  }
}
