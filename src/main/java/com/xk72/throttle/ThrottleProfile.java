package com.xk72.throttle;

import java.beans.PropertyChangeSupport;
import java.util.Random;

/**
 * The quality of a throttled link, as a percentage of its bandwidth. It wanders between a low and a
 * high quality; the lower the stability, the more often it moves. Changes are announced as the
 * property "quality".
 */
public final class ThrottleProfile {

    private final PropertyChangeSupport changeSupport;
    private final Random random = new Random();
    private int lowQuality = 100;
    private int highQuality = 100;
    private int stability = 100;
    private int quality = 100;

    /**
     * @param changeSupport where changes of quality are announced, or null
     */
    public ThrottleProfile(final PropertyChangeSupport changeSupport) {
        this.changeSupport = changeSupport;
    }

    /**
     * @param lowQuality the lowest quality, in percent
     * @param highQuality the highest quality, in percent
     * @param stability the chance, in percent, that the quality stays as it is at each step
     */
    public synchronized void setQualities(final int lowQuality, final int highQuality, final int stability) {
        this.lowQuality = Math.min(lowQuality, highQuality);
        this.highQuality = Math.max(lowQuality, highQuality);
        this.stability = stability;
        setQuality(this.highQuality);
    }

    /**
     * Back to a steady full quality.
     */
    public void clear() {
        setQualities(100, 100, 100);
    }

    /**
     * Takes one step and returns the quality for it.
     */
    public synchronized int nextQuality() {
        if (highQuality > lowQuality && random.nextInt(100) >= stability) {
            setQuality(lowQuality + random.nextInt(highQuality - lowQuality + 1));
        }
        return quality;
    }

    private void setQuality(final int newQuality) {
        final int old = quality;
        quality = newQuality;
        if (changeSupport != null) {
            changeSupport.firePropertyChange("quality", old, newQuality);
        }
    }

}
