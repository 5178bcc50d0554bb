package com.xk72.throttle;

/**
 * The throttling of a proxy: the settings of the throttle shared by all connections (latency and
 * reliability) and of the throttles of each direction (bandwidth).
 */
public final class ThrottleSettings {

    /**
     * The settings of one throttle.
     */
    public static final class Settings {
        private final ThrottleProfile profile;
        private final int bytesPerSecond;
        private final int latency;
        private final int reliability;
        private final int mtu;

        Settings(final ThrottleProfile profile, final int bytesPerSecond, final int latency, final int reliability, final int mtu) {
            this.profile = profile;
            this.bytesPerSecond = bytesPerSecond;
            this.latency = latency;
            this.reliability = reliability;
            this.mtu = mtu;
        }

        public ThrottleProfile getProfile() {
            return profile;
        }

        /** Zero or less means no limit. */
        public int getBytesPerSecond() {
            return bytesPerSecond;
        }

        /** Milliseconds added to each round trip. */
        public int getLatency() {
            return latency;
        }

        /** The chance, in percent, that a block goes through. */
        public int getReliability() {
            return reliability;
        }

        /** The largest block that is sent at once; 1500 bytes when none is set. */
        public int getMtu() {
            return mtu > 0 ? mtu : 1500;
        }
    }

    private final Settings global;
    private final Settings downstream;
    private final Settings upstream;

    public ThrottleSettings(final ThrottleProfile profile, final int bytesPerSecondDown, final int bytesPerSecondUp, final int latency,
                            final int reliability, final int blockSize, final int mtu) {
        global = new Settings(profile, 0, latency, reliability, mtu);
        downstream = new Settings(profile, bytesPerSecondDown, 0, 100, mtu);
        upstream = new Settings(profile, bytesPerSecondUp, 0, 100, mtu);
    }

    public Settings getGlobalSettings() {
        return global;
    }

    public Settings getDownstreamSettings() {
        return downstream;
    }

    public Settings getUpstreamSettings() {
        return upstream;
    }

}
