package com.xk72.lib;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Waits for an image to finish loading: notifies its waiters once the image is complete, or has
 * failed.
 */
public final class ImageLoadObserver implements ImageObserver {

    private boolean complete;

    @Override
    public synchronized boolean imageUpdate(final Image img, final int infoflags, final int x, final int y, final int width, final int height) {
        if ((infoflags & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0) {
            complete = true;
            notifyAll();
            return false;
        }
        return true;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

}
