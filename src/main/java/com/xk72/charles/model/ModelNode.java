/*
 * Forms a tree of nodes, each holding a list of children and a transient back-link to its parent,
 * plus two listener lists and a transient property map. Adding, removing or changing a node first
 * notifies the node's own model listeners, then walks the parent links up to the root and notifies
 * each ancestor's descendant listeners. Aggregate queries for sizes, times and counts recurse
 * through the children under each node's monitor. Parent links and the listener lock are rebuilt
 * after deserialization, while listeners and properties are not written at all.
 */
package com.xk72.charles.model;

import com.xk72.common.net.Location;
import com.xk72.lib.EventDispatcher;
import com.xk72.lib.EventNotifier;
import com.xk72.lib.SimpleEventDispatcher;
import com.xk72.util.ObjectUtils;
import com.xk72.util.SwfReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

public abstract class ModelNode implements Serializable {
	private static final long serialVersionUID = -4687613433043344656L;

	/**
	 * Writes under the node's monitor, which addChild and removeChild also take, so another thread
	 * cannot change this node's children list during the write.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		synchronized (this) {
			out.defaultWriteObject();
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The parent field is transient, so each child's back-link is restored here; it is
		// assigned directly, bypassing the one-parent check in setParent.
		if (children != null) {
			for (ModelNode child : children) {
				child.parent = this;
			}
		}
		// Field initializers do not run for a deserialized Serializable object, so without this
		// the transient lock would be null and every synchronized(lock) in the listener methods
		// would throw NullPointerException.
		lock = new Object();
	}

	/**
	 * Gives this node new copies of its children list and property map and drops both listener
	 * lists; the child nodes themselves are not copied and their parent fields are left as they
	 * are.
	 */
	protected void deepClone() {
		if (children != null) {
			children = new ArrayList<ModelNode>(children);
		}
		if (properties != null) {
			properties = new HashMap<String, Object>(properties);
		}
		modelListeners = null;
		descendantListeners = null;
	}

	// --

	protected List<@NonNull ModelNode> children;
	/**
	 * Read without locking by getParent and by the event walks, hence volatile.
	 */
	protected transient volatile ModelNode parent;

	/**
	 * Lazily creates the list with room for one child. A child already in the list by equals is
	 * ignored and no event fires; otherwise setParent throws IllegalStateException if the child
	 * already has a parent. Listeners are notified while this node's monitor is still held.
	 */
	public synchronized void addChild(@NonNull ModelNode child) {
		if (children == null) {
			children = new ArrayList<ModelNode>(1);
		}

		if (!children.contains(child)) {
			children.add(child);
			child.setParent((ModelNode) this);
			fireModelListenerModelChildAdded(new ModelEvent((ModelNode) this, child));
		}
	}

	/**
	 * Null can always be set, but a non-null parent is accepted only when none is set, so even
	 * setting the same parent a second time throws.
	 */
	protected synchronized void setParent(ModelNode parent) {
		if (parent != null && this.parent != null)
			throw new IllegalStateException("ModelNode may only have one parent");
		this.parent = parent;
	}

	// returns true if the node is found and removed successfully
	public synchronized boolean removeChild(@NonNull ModelNode child) {
		if (children != null) {
			boolean success = children.remove(child);
			if (success) {
				// The child's link is cleared before listeners hear of the removal.
				child.setParent(null);
				fireModelListenerModelChildRemoved(new ModelEvent((ModelNode) this, child));
			}
			return success;
		} else {
			return false;
		}
	}

	/**
	 * Empties the subtree depth-first: it takes the first child under the lock, clears that child,
	 * then removes it, and repeats until the list is empty. The monitor is released between steps,
	 * so children added meanwhile by other threads are removed too.
	 */
	public void clear() {
		while (true) {
			ModelNode child;
			synchronized (this) {
				child = children != null && !children.isEmpty() ? children.get(0) : null;
			}
			if (child == null)
				break;
			child.clear();
			removeChild(child);
		}
	}

	// convenience
	public void remove() {
		clear();
		// Read once into a local because the volatile field may change between the null check and
		// the call.
		ModelNode parent = this.parent;
		if (parent != null) {
			parent.removeChild(this);
		}
		// Clears the link even when the parent did not list this node and so left it set.
		setParent(null);
	}

	public synchronized int size() {
		if (children != null) {
			return children.size();
		} else {
			return 0;
		}
	}

	public synchronized boolean isEmpty() {
		if (children != null) {
			return children.isEmpty();
		} else {
			return true;
		}
	}

	public abstract String toString();

	/**
	 * Returns a read-only view of the live list, not a snapshot, so a caller iterating it while
	 * another thread adds or removes children may get ConcurrentModificationException; the
	 * aggregate methods below iterate it while holding this node's monitor.
	 */
	public synchronized List<@NonNull ModelNode> getChildren() {
		if (children != null) {
			return Collections.unmodifiableList(children);
		} else {
			return Collections.emptyList();
		}
	}

	public ModelNode getParent() {
		return parent;
	}

	// --

	private transient Object lock = new Object();
	/**
	 * Both fields are reassigned only under lock by the add and remove methods and are read
	 * without it by the fire methods; null means no listeners.
	 */
	private transient volatile List<ModelListener2> modelListeners;
	private transient volatile List<ModelListener> descendantListeners;

	/**
	 * The first listener gets an immutable singleton list; no duplicate check is made here.
	 */
	private static <T> List<T> addToListeners(final List<T> list, final T add) {
		if (list == null) {
			return Collections.singletonList(add);
		} else {
			return SwfReader.append(list, add);
		}
	}

	/**
	 * Returns null when the listener was the only entry and the same list when it is absent:
	 * removing a from [a] gives null, removing c from [a, b] gives [a, b] back.
	 */
	private static <T> List<T> removeFromListeners(final List<T> list, final T remove) {
		if (list == null) {
			return null;
		} else {
			int index = list.indexOf(remove);
			if (index >= 0) {
				if (list.size() == 1) {
					return null;
				} else {
					return SwfReader.removeLast(list, remove);
				}
			} else {
				return list;
			}
		}
	}

	/**
	 * Listener changes take the separate lock object rather than the node's monitor, so they do
	 * not wait on tree operations.
	 */
	public void addModelListener(final ModelListener2 modelListener) {
		synchronized (lock) {
			modelListeners = addToListeners(modelListeners, modelListener);
		}
	}

	public void removeModelListener(final ModelListener2 modelListener) {
		synchronized (lock) {
			modelListeners = removeFromListeners(modelListeners, modelListener);
		}
	}

	/*
	 * Add listener to receive events for descendants (children and other children's descendants) of this node
	 */
	public void addModelDescendantListener(final ModelListener modelListener) {
		synchronized (lock) {
			descendantListeners = addToListeners(descendantListeners, modelListener);
		}
	}

	public void removeModelDescendantListener(final ModelListener modelListener) {
		synchronized (lock) {
			descendantListeners = removeFromListeners(descendantListeners, modelListener);
		}
	}

	/**
	 * Static, so one dispatcher and one set of notifiers serve every node.
	 */
	private static EventDispatcher eventDispatcher = new SimpleEventDispatcher();
	private static EventNotifier childAddedNotifier = new ChildAddedDispatcher();
	private static EventNotifier childRemovedNotifier = new ModelChildRemovedDispatcher();
	private static EventNotifier changedNotifier = new ModelChangedDispatcher();
	private static EventNotifier descendantAddedNotifier = new ModelDescendantAddedDispatcher();
	private static EventNotifier descendantRemovedNotifier = new DescendantRemovedDispatcher();
	private static EventNotifier descendantChangedNotifier = new DescendantChangedNotifier();

	/**
	 * The node's own listeners get the child-added notification, then each ancestor from the
	 * parent up to the root gets the descendant-added one with the same event. For a chain root,
	 * a, b where b gains c, b's model listeners and the descendant listeners of a and root are
	 * notified, but b's own descendant listeners are not.
	 */
	protected void fireModelListenerModelChildAdded(final ModelEvent event) {
		eventDispatcher.dispatch(event, childAddedNotifier, modelListeners);
		ModelNode parent = this.parent;
		if (parent != null) {
			ModelEvent descendantEvent = event;
			ModelNode node = parent;
			do {
				eventDispatcher.dispatch(descendantEvent, descendantAddedNotifier, node.descendantListeners);
			} while ((node = node.parent) != null);
		}
	}

	/**
	 * Same walk as for additions, using the removal notifiers.
	 */
	protected void fireModelListenerModelChildRemoved(final ModelEvent event) {
		eventDispatcher.dispatch(event, childRemovedNotifier, modelListeners);
		ModelNode parent = this.parent;
		if (parent != null) {
			ModelEvent descendantEvent = event;
			ModelNode node = parent;
			do {
				eventDispatcher.dispatch(descendantEvent, descendantRemovedNotifier, node.descendantListeners);
			} while ((node = node.parent) != null);
		}
	}

	/**
	 * Same walk again with the changed notifiers; putProperty with fireEvent set is one caller.
	 */
	protected void fireModelListenerModelChanged(final ModelEvent event) {
		eventDispatcher.dispatch(event, changedNotifier, modelListeners);
		ModelNode parent = this.parent;
		if (parent != null) {
			ModelEvent descendantEvent = event;
			ModelNode node = parent;
			do {
				eventDispatcher.dispatch(descendantEvent, descendantChangedNotifier, node.descendantListeners);
			} while ((node = node.parent) != null);
		}
	}

	// --

	private transient Map<String, Object> properties;

	/**
	 * Stores the value without notifying anyone.
	 */
	public void putProperty(String key, Object value) {
		putProperty(key, value, false);
	}

	/* If 'fireEvent' then also send modelChanged */
	public void putProperty(String key, Object value, boolean fireEvent) {
		// The map is created lazily, and unlike the children list its accesses are not
		// synchronized.
		if (properties == null) {
			properties = new HashMap<String, Object>();
		}
		Object current = properties.get(key);
		// When ObjectUtils.equal reports the stored value unchanged, nothing is stored and no
		// event fires; a missing key reads as null here.
		if (!ObjectUtils.equal(current, value)) {
			properties.put(key, value);
			if (fireEvent) {
				fireModelListenerModelChanged(new ModelEvent(this));
			}
		}
	}

	public Object getProperty(String key) {
		if (properties != null) {
			return properties.get(key);
		} else {
			return null;
		}
	}

	public void removeProperty(String key) {
		if (properties != null) {
			properties.remove(key);
		}
	}

	/**
	 * A read-only view of the live map, or an empty map if no property was ever set.
	 */
	public Map<String, Object> getProperties() {
		if (properties != null) {
			return Collections.unmodifiableMap(properties);
		} else {
			return Collections.emptyMap();
		}
	}

	// --

	public abstract Location toLocation();

	/**
	 * Keeps the earliest non-null date among the children's own results, recursing down the
	 * subtree; children at 10:00, null and 09:30 give 09:30, and no children or only null dates
	 * give null.
	 */
	public synchronized Date getEarliestStartTime() {
		Date result = null;
		for (ModelNode child : getChildren()) {
			Date date = child.getEarliestStartTime();
			if (date != null) {
				if (result == null || date.before(result))
					result = date;
			}
		}
		return result;
	}

	/**
	 * Mirror of getEarliestStartTime that keeps the latest date instead.
	 */
	public synchronized Date getLatestTime() {
		Date result = null;
		for (ModelNode child : getChildren()) {
			Date date = child.getLatestTime();
			if (date != null) {
				if (result == null || date.after(result))
					result = date;
			}
		}
		return result;
	}

	/**
	 * Sorts the live list in place by earliest start time and fires no event; when recursive, each
	 * child is sorted while this node's monitor is still held.
	 */
	public synchronized void sortChildren(final boolean recursive) {
		if (children != null) {
			Collections.sort(children, new EarliestStartTimeComparator());
			if (recursive) {
				for (ModelNode child : getChildren()) {
					child.sortChildren(recursive);
				}
			}
		}
	}

	/**
	 * Sums the children's values, so a node with no children reports 0 unless a subclass overrides
	 * it; the size and duration totals below follow the same pattern.
	 */
	public synchronized long getTotalRequestSize() {
		long result = 0;
		for (ModelNode child : getChildren()) {
			result += child.getTotalRequestSize();
		}
		return result;
	}

	public synchronized long getTotalResponseSize() {
		long result = 0;
		for (ModelNode child : getChildren()) {
			result += child.getTotalResponseSize();
		}
		return result;
	}

	public synchronized long getTotalSize() {
		long result = 0;
		for (ModelNode child : getChildren()) {
			result += child.getTotalSize();
		}
		return result;
	}

	public synchronized long getHandshakeSize() {
		long result = 0;
		for (ModelNode child : getChildren()) {
			result += child.getHandshakeSize();
		}
		return result;
	}

	public synchronized long getDuration() {
		long result = 0;
		for (ModelNode child : getChildren()) {
			result += child.getDuration();
		}
		return result;
	}

	/**
	 * Starts at 1 for this node itself, so with this method throughout, a root with two childless
	 * children counts 3.
	 */
	public synchronized long getCount() {
		long result = 1;
		for (ModelNode child : getChildren()) {
			result += child.getCount();
		}
		return result;
	}

	public abstract void accept(ModelVisitor visitor);

}
