/*
 * Base for each configuration section. It holds a link back to the whole CharlesConfiguration and
 * the section's own listener support. Both are set by init or, for the listener support, on first
 * listener registration, and neither is serialized.
 */
package com.xk72.charles.config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A configuration section that tells listeners when its properties change, once init has joined it
 * to the whole configuration.
 */
public abstract class AbstractConfiguration implements Configuration {
    private static final long serialVersionUID = 1L;

    /**
     * Being transient, both fields are null on a section read back from storage until init runs.
     */
    protected transient PropertyChangeSupport propertyChangeSupport;
    protected transient CharlesConfiguration context;

    public void init(CharlesConfiguration context) {
        this.context = context;
        // Existing support is kept, so listeners added before or between calls to init stay
        // registered.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    protected void firePropertyChange(String property, Object oldValue, Object newValue) {
        // Before any init or listener registration, firing is a silent no-op.
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(property, oldValue, newValue);
        }
    }
}
