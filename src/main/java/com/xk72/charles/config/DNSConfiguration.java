/*
 * Holds one flag, false by default, for preferring IPv6 addresses; its setter assigns the value
 * without firing a change event.
 */
package com.xk72.charles.config;

/**
 * How host names are looked up.
 */
public class DNSConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;

    private boolean preferIPv6addresses;

    public boolean isPreferIPv6addresses() {
        return preferIPv6addresses;
    }

    public void setPreferIPv6addresses(boolean preferIPv6addresses) {
        this.preferIPv6addresses = preferIPv6addresses;
    }
}
