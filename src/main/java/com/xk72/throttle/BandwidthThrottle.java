package com.xk72.throttle;

import java.io.IOException;

/**
 * Limits the bytes per second in one direction, and counts them.
 */
public interface BandwidthThrottle {

    void setEnabled(boolean enabled);

    void configure(ThrottleSettings.Settings settings);

    /**
     * Waits until the bytes may go, by the bandwidth and the bytes recorded so far.
     */
    void throttle(int bytes) throws IOException;

    /**
     * Counts bytes that went at the given time.
     */
    void record(int bytes, long time);

    void close();

    /**
     * The largest block to send at once.
     */
    int getMtu();

}
