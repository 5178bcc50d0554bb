/*
 * Measures the wall-clock time of simulated transfers through the bandwidth throttle, and checks
 * that the connection throttle delays and aborts. Each throttle is configured from the downstream
 * or global part of a ThrottleSettings, and the timing bounds are loose enough to allow for
 * scheduling delay.
 */
package com.xk72.throttle;

import com.xk72.throttle.impl.DefaultBandwidthThrottle;
import com.xk72.throttle.impl.DefaultThrottle;
import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class ThrottleTest {

    /** Sends the bytes in blocks as the datagram forwarder does: wait, then record what went. */
    private static long copyMillis(final BandwidthThrottle throttle, final int size, final int block) throws IOException {
        // Elapsed time comes from nanoTime, while record is handed currentTimeMillis as its
        // timestamp.
        final long start = System.nanoTime();
        // Counts whole blocks, so 41,000 bytes in 1,000-byte blocks is 41 calls.
        for (int sent = 0; sent < size; sent += block) {
            throttle.throttle(block);
            throttle.record(block, System.currentTimeMillis());
        }
        return (System.nanoTime() - start) / 1_000_000;
    }

    private static BandwidthThrottle throttle(final int bytesPerSecond, final boolean enabled) {
        final BandwidthThrottle throttle = new DefaultBandwidthThrottle();
        throttle.configure(new ThrottleSettings(new ThrottleProfile(null), bytesPerSecond, 0, 0, 100, 1024, 1500).getDownstreamSettings());
        throttle.setEnabled(enabled);
        return throttle;
    }

    @Test
    void bandwidthSetsTheTimeOfACopy() throws IOException {
        final long unthrottled = copyMillis(throttle(40_000, false), 41_000, 1000);
        // At 40,000 bytes per second for 41 blocks, and at 20,000 for 21 blocks, each copy is
        // expected to take about one second.
        final long full = copyMillis(throttle(40_000, true), 41_000, 1000);
        final long half = copyMillis(throttle(20_000, true), 21_000, 1000);
        assertTrue(unthrottled < 100, "disabled: " + unthrottled);
        assertTrue(full > 900 && full < 1400, "40 KB at 40 KB/s: " + full);
        assertTrue(half > 900 && half < 1400, "20 KB at 20 KB/s: " + half);

        final BandwidthThrottle lowQuality = throttle(40_000, true);
        final ThrottleProfile profile = new ThrottleProfile(null);
        // With these qualities the 40,000 bytes per second throttle is expected to deliver half
        // its rate, so 21 blocks also take about one second.
        profile.setQualities(50, 50, 100);
        lowQuality.configure(new ThrottleSettings(profile, 40_000, 0, 0, 100, 1024, 1500).getDownstreamSettings());
        final long slowed = copyMillis(lowQuality, 21_000, 1000);
        assertTrue(slowed > 900 && slowed < 1400, "20 KB at half of 40 KB/s: " + slowed);
    }

    @Test
    void connectionThrottleAddsLatencyAndDropsByReliability() throws IOException {
        final Throttle throttle = new DefaultThrottle();
        // A fourth setting of 200 is expected to delay each call by at least 190 ms once enabled;
        // the call made before setEnabled is not timed.
        throttle.configure(new ThrottleSettings(null, 0, 0, 200, 100, 1024, 1500).getGlobalSettings());
        throttle.throttle();
        throttle.setEnabled(true);
        final long start = System.nanoTime();
        throttle.throttle();
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 190);

        // Lowering the fifth setting from 100 to 0 makes the next call abort with
        // ProxyAbortIOException.
        throttle.configure(new ThrottleSettings(null, 0, 0, 0, 0, 1024, 1500).getGlobalSettings());
        assertThrows(ProxyAbortIOException.class, throttle::throttle);
    }
}
