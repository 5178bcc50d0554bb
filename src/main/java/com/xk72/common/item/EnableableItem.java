package com.xk72.common.item;

/**
 * An enableable item has an enabled flag which says whether the item
 * is active or not.
 *
 */
public interface EnableableItem {

    /**
     * @return the enabled state
     */
    public boolean isEnabled();

    /**
     *
     * @param enabled the enabled state to set
     */
    public void setEnabled(boolean enabled);

}
