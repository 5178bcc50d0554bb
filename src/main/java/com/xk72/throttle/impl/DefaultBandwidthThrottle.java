package com.xk72.throttle.impl;

import com.xk72.throttle.BandwidthThrottle;
import com.xk72.throttle.ThrottleSettings;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Holds bytes back so that, over time, no more than the bandwidth times the quality of the
 * profile go each second.
 */
public class DefaultBandwidthThrottle implements BandwidthThrottle {

    private volatile boolean enabled;
    private volatile ThrottleSettings.Settings settings;
    /** The time at which the bytes recorded so far have all gone at the allowed rate. */
    private long clearTime;

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void configure(final ThrottleSettings.Settings settings) {
        this.settings = settings;
    }

    /**
     * Waits until the bytes recorded before have gone at the allowed rate.
     */
    @Override
    public void throttle(final int bytes) throws IOException {
        final long wait;
        synchronized (this) {
            wait = isLimited() ? clearTime - System.currentTimeMillis() : 0;
        }
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
    }

    /**
     * Adds the time the bytes take at the bandwidth, scaled by the profile's quality, to the
     * backlog.
     */
    @Override
    public synchronized void record(final int bytes, final long time) {
        if (isLimited()) {
            final ThrottleSettings.Settings s = settings;
            final int quality = s.getProfile() != null ? Math.max(1, s.getProfile().nextQuality()) : 100;
            final double bytesPerMilli = s.getBytesPerSecond() * quality / 100.0 / 1000.0;
            clearTime = Math.max(clearTime, time) + Math.round(bytes / bytesPerMilli);
        }
    }

    private boolean isLimited() {
        final ThrottleSettings.Settings s = settings;
        return enabled && s != null && s.getBytesPerSecond() > 0;
    }

    @Override
    public int getMtu() {
        final ThrottleSettings.Settings s = settings;
        return s != null ? s.getMtu() : 1500;
    }

    @Override
    public void close() {
        enabled = false;
    }

}
