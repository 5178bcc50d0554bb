/*
 * Holds the address ranges allowed to use the proxy and the warn flag, and makes sure the list
 * exists once init has run.
 */
package com.xk72.charles.config;

import com.xk72.charles.lib.IPRange;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses that may use the proxy, and whether to ask about others.
 */
public class AccessControlConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;

    private List<IPRange> ipRanges = new ArrayList<>();
    /**
     * Defaults to true for a new section.
     */
    private boolean warn = true;

    @Override
    public void init(CharlesConfiguration context) {
        super.init(context);
        // A section read back without a list gets an empty one, so getIpRanges is non-null after
        // init unless setIpRanges is later given null.
        if (ipRanges == null) {
            ipRanges = new ArrayList<>();
        }
    }

    public List<IPRange> getIpRanges() {
        return ipRanges;
    }

    public void setIpRanges(List<IPRange> ipRanges) {
        // The list is stored as given, and no change event fires.
        this.ipRanges = ipRanges;
    }

    public boolean isWarn() {
        return warn;
    }

    public void setWarn(boolean warn) {
        this.warn = warn;
    }
}
