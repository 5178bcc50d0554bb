package com.xk72.common.net;

import com.xk72.common.item.EnableableItem;
import com.xk72.common.util.Copyable;

/**
 * A definition of a location pattern
 *
 */
public interface LocationPattern extends EnableableItem, Copyable {

    /**
     * @return the location of this pattern
     */
    public Location getLocation();

    /**
     * Narrows the return type so callers get a LocationPattern back without a cast.
     */
    @Override
    public LocationPattern clone();

}
