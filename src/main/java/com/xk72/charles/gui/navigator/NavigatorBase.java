/*
 * Base for views that show items of type T from a NavigatorSource and let the user select and
 * filter them. Subclasses supply the component, selection lookup and matching, and this class
 * routes text and regex filters into matches. It also keeps change and action listeners, and gives
 * the source a PendingSelection so a failed selection can be retried when the source calls back.
 */
package com.xk72.charles.gui.navigator;

import com.xk72.charles.gui.session.nodelist.SortedNodeList;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class NavigatorBase<T> {


	/**
	 * Accepts a navigator itself or a Swing component tagged with the charles.Navigator client
	 * property, as TreeNavigator tags its tree; anything else gives null.
	 */
	public static <T> NavigatorBase<T> fromObject(Object nav) {
		if (nav instanceof NavigatorBase) {
			return (NavigatorBase<T>)nav;
		}
		if (nav instanceof JComponent) {
			return (NavigatorBase<T>)((JComponent)nav).getClientProperty("charles.Navigator");
		}
		return null;
	}

	/**
	 * Only the value is lower-cased, so exp must already be lower case; e.g. exp "get" matches
	 * "GET /x", but exp "GET" does not.
	 */
	private static final TextFilter<String> SUBSTRING_FILTER = (exp, value) -> value.toLowerCase().contains(exp);
	private static final TextFilter<Pattern> regexFilter = (exp, value) -> exp.matcher(value).find();
	private transient ChangeEvent changeEvent;
	private EventListenerList listeners = new EventListenerList();
	protected final PendingSelection<T> pendingSelection = new PendingSelection<T>(this);
	private final NavigatorSource<T> source;
	private volatile boolean canHighlight = true;

	public NavigatorBase(NavigatorSource<T> source) {
		this.source = source;
		this.source.setListener(pendingSelection);
	}

	public final NavigatorSource<T> getSource() {
		return source;
	}

	public boolean isHighlightable() {
		return canHighlight;
	}

	public abstract JComponent getComponent();
	public abstract @NonNull T @Nullable [] getSelectedObjects();
	public abstract boolean selectObject(T suggestedSelection);
	public abstract boolean selectObjects(T[] suggestedSelection);
	public boolean filterByText(String exp, @NonNull T object) {
		return matches(SUBSTRING_FILTER, exp, object);
	}
	public boolean filterByPattern(Pattern exp, @NonNull T object) {
		return matches(regexFilter, exp, object);
	}
	protected abstract <S> boolean matches(TextFilter<S> filter, S exp, @NonNull T object);
	public abstract void selectAtLocation(int x, int y);

	public final void addChangeListener(@NonNull ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	public final void addActionListener(@NonNull ActionListener l) {
		listeners.add(ActionListener.class, l);
	}

	protected final void fireStateChanged() {
		Object[] listeners = this.listeners.getListenerList();
		// EventListenerList stores class and listener pairs in one flat array, so stepping back by
		// two visits the listeners with the last added first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// One event is created lazily and reused for every notification, since its only
				// state is this source.
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
			}
		}
		// Highlighting is allowed only for a SortedNodeList source. While that list is adding, the
		// old flag is kept. Otherwise the flag is true only when exactly one item that is not an
		// EditableTransaction is selected and it sits last in the list. E.g. with size 5, index 4
		// gives true and index 2 gives false.
		boolean canHighlight = false;
		final NavigatorBase<T> self = this;
		if (self.source instanceof SortedNodeList) {
			SortedNodeList list = (SortedNodeList)self.source;
			if (list.isAdding()) {
				// if list is being added to, don't change flag
				canHighlight = self.canHighlight;
			} else {
				// if single item (not an EditableTransaction) then check if it's last in the list
				@NonNull
				Object @Nullable [] selected = self.getSelectedObjects();
				if (selected != null && selected.length == 1 && !(selected[0] instanceof EditableTransaction)) {
					canHighlight = list.getIndex((ModelNode)selected[0]) == list.getSize() - 1;
				}
			}
		}
		this.canHighlight = canHighlight;
	}

	public final void fireActionPerformed(java.awt.event.ActionEvent e) {
		Object[] listeners = this.listeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener)listeners[i+1]).actionPerformed(e);
			}
		}
	}
}
