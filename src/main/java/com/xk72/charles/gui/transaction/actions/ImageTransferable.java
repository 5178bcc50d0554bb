/*
 * Offers raw image bytes to the clipboard or drag-and-drop as a single image flavor, decoding them
 * through the default toolkit only when the data is requested. Loading is started with
 * prepareImage and, if it is not already done, the calling thread blocks on the observer.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.lib.ImageLoadObserver;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

final class ImageTransferable implements Transferable {
  private final byte[] data;

  ImageTransferable(final byte[] data) {
    this.data = data;
  }

  @Override
  public final Object getTransferData(final DataFlavor flavor) {
    final Image image = Toolkit.getDefaultToolkit().createImage(data);

    // Wait up to ten seconds for the image to finish loading
    final ImageLoadObserver observer = new ImageLoadObserver();
    // prepareImage returns true when the image is already fully loaded, so the wait is skipped; -1
    // for width and height asks for the unscaled image.
    if (!Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, observer)) {
      synchronized (observer) {
        if (!observer.isComplete()) {
          try {
            // After a timeout or interrupt the image is returned as it stands, possibly not fully
            // loaded.
            observer.wait(10000L);
          }
          catch (InterruptedException e) {
          }
        }
      }
    }
    return image;
  }

  @Override
  public final DataFlavor[] getTransferDataFlavors() {
    final DataFlavor[] dataFlavors = new DataFlavor[1];
    dataFlavors[0] = DataFlavor.imageFlavor;
    return dataFlavors;
  }

  @Override
  public final boolean isDataFlavorSupported(final DataFlavor flavor) {
    return flavor.equals(DataFlavor.imageFlavor);
  }
}
