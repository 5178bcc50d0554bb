/*
 * Forwards an action's behaviour to a swappable delegate Action, keeping local fallback values and
 * its own listener list. Enabled state and actionPerformed go straight to the delegate; with no
 * delegate the action reports disabled and does nothing. getValue prefers the delegate's non-null
 * value over the local map. It listens to the current delegate and re-fires its property changes
 * as its own, and setDelegate fires enabled, name, description and selected-key events so bound
 * components refresh.
 */
package com.xk72.charles.gui.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.event.EventListenerList;

public final class DelegatingAction implements PropertyChangeListener, Action {

	private Action delegate;

	private EventListenerList listeners = null;

	/**
	 * Local fallback values; putValue writes only here, never to the delegate, so any non-null
	 * delegate value shadows them.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	public DelegatingAction(final String name, final String shortDescription) {
		this(name, null, null, shortDescription);
	}

	private DelegatingAction(final String name, final Action delegate,
			final Icon icon, final String shortDescription) {
		this.putValue(Action.NAME, name);
		this.delegate = delegate;
		this.putValue(Action.SMALL_ICON, icon);
		this.putValue(Action.SHORT_DESCRIPTION, shortDescription);
		if (delegate != null) {
			delegate.addPropertyChangeListener(this);
		}
	}

	public final boolean isEnabled() {
		if (delegate != null) {
			return delegate.isEnabled();
		}
		return false;
	}

	public final void actionPerformed(final ActionEvent e) {
		if (delegate != null) {
			delegate.actionPerformed(e);
		}
	}

	public final void putValue(final String key, final Object newValue) {
		values.put(key, newValue);
	}

	public final Object getValue(final String key) {
		return getDelegatedValue(key, delegate);
	}

	/**
	 * Takes the delegate as a parameter so fireValueChange can compute what the old delegate would
	 * have reported.
	 */
	private Object getDelegatedValue(final String key, final Action delegate) {
		Object value;
		if (delegate != null && (value = delegate.getValue(key)) != null) {
			return value;
		}
		return values.get(key);
	}

	public final void setEnabled(final boolean enabled) {
		if (delegate != null) {
			delegate.setEnabled(enabled);
		}
	}

	public final void setDelegate(final Action delegate) {
		final Action olddelegate = this.delegate;
		if (olddelegate != null) {
			olddelegate.removePropertyChangeListener(this);
		}
		// Replacing null with null returns early and fires nothing.
		if ((this.delegate = delegate) != null) {
			delegate.addPropertyChangeListener(this);
		} else {
			if (olddelegate == null) {
				return;
			}
		}

		// An enabled event fires when either side is null or the states differ, with a missing
		// delegate counted as false; going from null to a disabled delegate reports false to
		// false.
		if (delegate == null || olddelegate == null
				|| delegate.isEnabled() != olddelegate.isEnabled()) {
			firePropertyChange(new PropertyChangeEvent(
					this,
					"enabled",
					olddelegate != null ? Boolean.valueOf(olddelegate
							.isEnabled()) : Boolean.FALSE,
					delegate != null ? Boolean.valueOf(delegate.isEnabled())
							: Boolean.FALSE));
		}
		// These three fire even when unchanged; the old value is read through the old delegate
		// with the same local fallback.
		fireValueChange(Action.NAME, olddelegate);
		fireValueChange(Action.SHORT_DESCRIPTION, olddelegate);
		fireValueChange(Action.SELECTED_KEY, olddelegate);
	}

	private void fireValueChange(String name, Action olddelegate) {
		firePropertyChange(new PropertyChangeEvent(this, name,
				getDelegatedValue(name, olddelegate), getValue(name)));
	}

	public final synchronized void addPropertyChangeListener(
			final PropertyChangeListener listener) {
		if (listeners == null) {
			listeners = new EventListenerList();
		}
		listeners.add(PropertyChangeListener.class, listener);
	}

	public final synchronized void removePropertyChangeListener(
			final PropertyChangeListener listener) {
		listeners.remove(PropertyChangeListener.class, listener);
	}

	private void firePropertyChange(final PropertyChangeEvent e) {
		if (listeners == null) {
			return;
		}
		Object[] values = listeners.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = values.length - 2; i >= 0; i -= 2) {
			if (values[i] == PropertyChangeListener.class) {
				((PropertyChangeListener) values[i + 1]).propertyChange(e);
			}
		}
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		// Rewraps the delegate's event so listeners see this action as the source.
		firePropertyChange(new PropertyChangeEvent(this, evt.getPropertyName(),
				evt.getOldValue(), evt.getNewValue()));
	}

}
