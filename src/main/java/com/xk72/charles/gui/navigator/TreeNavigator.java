/*
 * Shows navigator items in a HighlightTree built over the source's tree model and turns tree
 * selections into arrays of T. The tree is tagged so NavigatorBase.fromObject finds this
 * navigator, and its selection events call fireStateChanged. Selection goes through the model's
 * getPath: a single object is revealed later on the event thread, or saved as pending when it has
 * no path yet.
 */
package com.xk72.charles.gui.navigator;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.tree.HighlightTree;
import com.xk72.charles.gui.lib.tree.HightlightTreeModelHandler;
import com.xk72.charles.gui.utils.UIUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class TreeNavigator<T> extends NavigatorBase<T> implements TreeSelectionListener {

	protected HighlightTree tree;
	private TreeNavigatorModel<T> model;
	/**
	 * Element class used to build correctly typed arrays in getSelectedObjects, since T is erased.
	 */
	private final Class<T> type;

	public TreeNavigator(TreeNavigatorModel<T> source, Class<T> type) {
		super(source);
		this.type = type;

		TreeModel treeModel = source.getTreeModel();

		UserInterfaceConfiguration userInterfaceConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
		// Initial highlighting comes from the user setting; HighlightSettingListener keeps it in
		// step afterwards.
		tree = new NavigatorJTreeClosure(this, treeModel, userInterfaceConfiguration.isHighlightTreeChanges());

		treeModel.addTreeModelListener(new  HightlightTreeModelHandler(tree));
		tree.putClientProperty("charles.Navigator", this);
		tree.addTreeSelectionListener(this);
		tree.setShowsRootHandles(false);
		tree.setRootVisible(false);
		tree.setDragEnabled(true);
		tree.setDropMode(DropMode.ON_OR_INSERT);
		UIUtils.configureTree(tree);

		userInterfaceConfiguration.addPropertyChangeListener("highlightTreeChanges", new HighlightSettingListener(this));

		this.model = source;
	}

	@Override
	public final JComponent getComponent() {
		return tree;
	}

	@Override
	public final @NonNull T @Nullable [] getSelectedObjects() {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null) {
			List<T> selected = new ArrayList<T>();
			for (TreePath path : paths) {
				Object lastPathComponent = path.getLastPathComponent();
				if (lastPathComponent != null) {
					// Nodes that wrap a user object yield that object; a node whose user object is
					// null is skipped.
					if (lastPathComponent instanceof DefaultMutableTreeNode) {
						lastPathComponent = ((DefaultMutableTreeNode)lastPathComponent).getUserObject();
					}
					if (lastPathComponent != null) {
						selected.add((T) lastPathComponent);
					}
				}
			}
			// An empty selection gives null rather than an empty array.
			if (!selected.isEmpty()) {
				return (@NonNull T @NonNull [])selected.toArray((T[]) Array.newInstance(type, selected.size()));
			}
		}
		return null;
	}

	@Override
	public final void selectAtLocation(int x, int y) {
		// The selection is replaced only when the clicked path is not already selected, so a
		// multi-selection survives a click inside it.
		TreePath path = tree.getPathForLocation(x, y);
		if (!tree.isPathSelected(path)) {
			tree.setSelectionPath(path);
		}
	}

	@Override
	public final boolean selectObject(T object) {
		TreePath path = model.getPath(object);
		if (path != null) {
			// True means a path was found, not that the object is already selected, since
			// revealing happens later.
			SwingUtilities.invokeLater(new PathRevealer(this, path));
			return true;
		}
		// PendingSelection.applyPending retries this object once the source notifies; a later call
		// replaces it.
		pendingSelection.setPending((T)object);
		return false;
	}

	@Override
	public final boolean selectObjects(T[] objects) {
		// More than one object is selected at once, with no pending fallback.
		if (objects.length == 1) {
			return selectObject(objects[0]);
		}

		tree.clearSelection();
		boolean first = false;
		for (Object object : objects) {
			TreePath path = model.getPath((T)object);
			if (path != null) {
				tree.makeVisible(path);
				tree.addSelectionPath(path);
				tree.scrollPathToVisible(path);
				// The method ends true when any object had a path; e.g. two of three found gives
				// true.
				first = true;
			}
		}

		return first;
	}


	@Override
	public void valueChanged(TreeSelectionEvent tse) {
		fireStateChanged();
	}

	@Override
	protected final <S> boolean matches(TextFilter<S> filter, S exp, @NonNull T object) {
		return filter.accept(exp, object.toString());
	}
}
