/*
 * Configuration that reports the location patterns it depends on, as a collection of
 * LocationPattern or its subtypes.
 */
package com.xk72.charles.tools.spi.lib;

import com.xk72.charles.config.Configuration;
import com.xk72.common.net.LocationPattern;

import java.util.Collection;

public interface LocationUsingToolConfiguration extends Configuration {
    Collection<? extends LocationPattern> getUsedLocations();
}
