/*
 * Declares no members, so it acts exactly as DefaultBandwidthThrottle; the datagram server keeps
 * one for each traffic direction.
 */
package com.xk72.proxy.throttling;

import com.xk72.throttle.impl.DefaultBandwidthThrottle;

public final class TrafficStats extends DefaultBandwidthThrottle {
}
