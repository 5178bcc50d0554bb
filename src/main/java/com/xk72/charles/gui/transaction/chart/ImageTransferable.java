/*
 * Wraps one AWT Image for data transfer, offering only the standard image flavor. getTransferData
 * returns the image it was given for that flavor and throws UnsupportedFlavorException for any
 * other.
 */
package com.xk72.charles.gui.transaction.chart;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

final class ImageTransferable implements Transferable {
    private static final DataFlavor[] FLAVORS = new DataFlavor[] {
        DataFlavor.imageFlavor
    };
    
    private final Image image;
   
    ImageTransferable(Image image) {
        this.image = image;
    }
    
    @Override
    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (isDataFlavorSupported(flavor)) {
            return image;
        }
        else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
    
    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }
    
    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        // equals is called on the constant, so a null flavor yields false rather than an
        // exception.
        return DataFlavor.imageFlavor.equals(flavor);
    }    
}
