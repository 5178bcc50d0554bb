/*
 * Each pass reads the settings into a local once, so a concurrent configure cannot mix two
 * configurations within one pass. The drop check runs before the sleep, so a dropped pass fails at
 * once without waiting out the latency.
 */
package com.xk72.throttle.impl;

import com.xk72.throttle.ProxyAbortIOException;
import com.xk72.throttle.Throttle;
import com.xk72.throttle.ThrottleSettings;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Random;

/**
 * Adds the configured latency to each pass, and drops it with the chance that the reliability
 * leaves.
 */
public class DefaultThrottle implements Throttle {

    private final Random random = new Random();
    private volatile boolean enabled;
    private volatile ThrottleSettings.Settings settings;

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void configure(final ThrottleSettings.Settings settings) {
        this.settings = settings;
    }

    @Override
    public void throttle() throws IOException {
        final ThrottleSettings.Settings s = settings;
        if (!enabled || s == null) {
            return;
        }
        // With reliability 90, nextInt(100) yields 0 to 99 and the values 90 to 99 drop the pass,
        // a 10% chance; at 100 or more no draw is made.
        if (s.getReliability() < 100 && random.nextInt(100) >= s.getReliability()) {
            throw new ProxyAbortIOException("Connection dropped by throttling");
        }
        if (s.getLatency() > 0) {
            try {
                Thread.sleep(s.getLatency());
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which the catch cleared, so callers further up can
                // still see the interruption.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
    }

}
