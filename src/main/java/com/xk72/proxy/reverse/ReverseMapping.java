/*
 * Accessors describing how a client-facing location maps onto a target location.
 */
package com.xk72.proxy.reverse;

import com.xk72.common.net.Location;

public interface ReverseMapping {

	public String getScheme();
	public String getOriginalHost();
	public String getBasePath();
	public String getQuery();
	public Location getPublicLocation();
	public Location getTargetLocation();
	
}
