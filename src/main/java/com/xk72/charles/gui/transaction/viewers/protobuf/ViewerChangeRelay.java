/*
 * Property change listener that, on any event, clears its ConfiguredDescriptorPool and then
 * reloads its descriptors, in that order, regardless of which property changed.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ViewerChangeRelay implements PropertyChangeListener {
    private ConfiguredDescriptorPool owner;

    ViewerChangeRelay(final ConfiguredDescriptorPool owner) {
        this.owner = owner;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent evt) {
        owner.clear();
        owner.reloadDescriptors();
    }
}
