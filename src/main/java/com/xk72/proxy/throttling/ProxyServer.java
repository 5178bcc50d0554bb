package com.xk72.proxy.throttling;

import com.xk72.proxy.ProxyService;
import com.xk72.throttle.ThrottleSettings;

/**
 * A proxy server whose traffic can be throttled.
 */
public interface ProxyServer extends ProxyService {

    void setThrottling(boolean throttling);
    /**
     * Only configures limits; setThrottling decides whether they are enforced at all.
     */
    void applySettings(ThrottleSettings throttleSettings);

}
