/*
 * Holds the throttling parameters and the host list they apply to. This class has getters and no
 * setters. The defaults are 1024 for both bandwidths, 100 for utilisation, reliability, both
 * quality values and stability, 0 latency, a 1024 reliability block size and an MTU of 1500. init
 * runs the inherited setup, then makes sure the host list and its inner pattern list exist.
 */
package com.xk72.charles.config;

/**
 * The network that throttling imitates: bandwidth in kbps and how much of it is used, latency in
 * milliseconds, reliability and stability in percent, the MTU, and the hosts it applies to.
 */
public class ThrottlingConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as a double, so a bandwidth does not have to be a whole number of kbps.
     */
    private double bandwidthDown = 1024;
    private double bandwidthUp = 1024;
    private int utilisationDown = 100;
    private int utilisationUp = 100;
    /**
     * Defaults to 0, which adds no latency in milliseconds.
     */
    private int latency;
    private int reliability = 100;
    private int reliabilityBlocksize = 1024;
    private int mtu = 1500;
    private int lowQuality = 100;
    private int highQuality = 100;
    private int stability = 100;
    /**
     * Defaults to false, matching the default of an empty host list.
     */
    private boolean selectedHosts;
    private LocationPatternConfiguration hosts = new LocationPatternConfiguration();

    @Override
    public void init(CharlesConfiguration context) {
        super.init(context);
        if (hosts == null) {
            // Replaces a null host list with an empty one, so the next line cannot throw.
            hosts = new LocationPatternConfiguration();
        }
        hosts.init();
    }

    public double getBandwidthDown() {
        return bandwidthDown;
    }

    public double getBandwidthUp() {
        return bandwidthUp;
    }

    public int getUtilisationDown() {
        return utilisationDown;
    }

    public int getUtilisationUp() {
        return utilisationUp;
    }

    public int getLatency() {
        return latency;
    }

    public int getReliability() {
        return reliability;
    }

    public int getReliabilityBlocksize() {
        return reliabilityBlocksize;
    }

    public int getMtu() {
        return mtu;
    }

    public int getLowQuality() {
        return lowQuality;
    }

    public int getHighQuality() {
        return highQuality;
    }

    public int getStability() {
        return stability;
    }

    public boolean isSelectedHosts() {
        return selectedHosts;
    }

    public LocationPatternConfiguration getHosts() {
        return hosts;
    }
}
