package com.xk72.throttle;

import java.io.IOException;

/**
 * The throttle that every connection of a throttled proxy passes: it adds latency, and drops
 * connections as often as the reliability says.
 */
public interface Throttle {

    void setEnabled(boolean enabled);

    void configure(ThrottleSettings.Settings settings);

    /**
     * Waits for the latency; fails with {@link ProxyAbortIOException} when the connection is
     * dropped.
     */
    void throttle() throws IOException;

}
