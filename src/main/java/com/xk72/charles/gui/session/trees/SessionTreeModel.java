/*
 * Presents a Session to Swing as a TreeModel, caching each node's child list and turning model
 * changes into TreeModelEvents for registered listeners. Child lists load lazily from the node
 * when Swing asks for them and are cached weakly by node. Add, remove and resort requests climb
 * parents until they reach a node whose children are cached, then hand the change to one of the
 * NodeChildFiller updaters. Row positions come from the cached lists, so every change must go
 * through these methods for listener indexes to stay correct.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.tree.TreeTextConverter;
import com.xk72.charles.gui.utils.LabelUtils;
import com.xk72.charles.lib.SomewhatSortedArrayList;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.annotation.NonNull;

public abstract class SessionTreeModel implements TreeTextConverter, TreeModel {
   @NonNull
   protected Session session;
   /**
    * Weak keys let a node's cached children go away once the node is no longer referenced; a node
    * with no entry is treated as never expanded.
    */
   private Map<ModelNode, List<ModelNode>> childrenCache = new WeakHashMap<ModelNode, List<ModelNode>>();
   /**
    * A copy-on-write list lets listeners add or remove themselves while an event is being
    * delivered.
    */
   final List<TreeModelListener> listeners = new CopyOnWriteArrayList<TreeModelListener>();
   private final NodeChildFiller insertUpdater = new InsertUpdater(this);
   private final NodeChildFiller removeUpdater = new RemoveUpdater(this);
   private final NodeChildFiller sortUpdater = new SortUpdater(this);
   private final NodeChildFiller parentUpdater = new ParentUpdater(this);

   public SessionTreeModel(@NonNull Session session) {
      this.session = session;
      // The root starts with an empty cached list, so it shows no children until nodes are added
      // through addNode.
      childrenCache.put(this.session, new ArrayList<ModelNode>());
   }      

   public final void reset() {
      if (session != null) {
         childrenCache.clear();
         // The root is re-seeded empty, as in the constructor, before listeners rebuild the whole
         // tree.
         childrenCache.put(session, new ArrayList<ModelNode>());
         fireStructureChanged(session);
      }
   }
   
   public void addTreeModelListener(TreeModelListener l) {
      listeners.add(l);
   }

   public void removeTreeModelListener(TreeModelListener l) {
      listeners.remove(l);
   }

   /**
    * With a null comparator the children are reloaded from the node in their default order;
    * otherwise the cached children are copied into a sorted list that follows NodeOrderComparator.
    * The structure event is sent even when the parent has no cached children, and it asks
    * listeners to keep the selection.
    */
   public final void sortChildren(ModelNode parent, Comparator<ModelNode> c) {
      List<ModelNode> children;
      if ((children = childrenOf(parent, false)) != null) {
         List<ModelNode> newChildren;
         if (c == null) {
            newChildren = newChildList(parent);
         } else {
            newChildren = new SomewhatSortedArrayList<ModelNode>(new NodeOrderComparator(c));
            newChildren.addAll(children);
         }
         cacheChildren(parent, newChildren);
      }
      fireStructureChangedPreserving(parent, true);
   }
   
   protected final boolean insertChild(ModelNode parent, List<ModelNode> children, ModelNode child) {
      if (!children.contains(child)) {
         children.add(child);
         // The index is read back after adding, so the event gives the position the list actually
         // chose, which can differ from the end when the list keeps itself sorted.
         int index = children.indexOf(child);
         TreeModelEvent e = new TreeModelEvent(this, pathTo(parent), new int[] { index }, new Object[] { child });
         for (TreeModelListener l : listeners) {
            l.treeNodesInserted(e);
         }
         return true;
      }
      return false;
   }

   protected final boolean removeChild(ModelNode parent, List<ModelNode> children, ModelNode child) {
      return removeChildIfPresent(parent, children, child, false);
   }
   
   private boolean removeChildIfPresent(ModelNode parent, List<ModelNode> children, ModelNode child, boolean preserveConversationSelection) {
      int index;
      if ((index = children.indexOf(child)) >= 0) {
         removeChildAt(parent, children, index, preserveConversationSelection);
         return true;
      }
      return false;
   }

   protected final void removeChildAt(ModelNode parent, List<ModelNode> children, int index, boolean preserveConversationSelection) {
      Object oldChild = children.remove(index);
      TreeModelEvent e;
      // The selection-preserving event type lets listeners restore the selection when a child is
      // only being moved, as resortNode does.
      if (preserveConversationSelection) e = new SelectionPreservingTreeModelEvent(this, pathTo(parent), new int[] { index }, new Object[] { oldChild });
      else e = new TreeModelEvent(this, pathTo(parent), new int[] { index }, new Object[] { oldChild });
      for (TreeModelListener l : listeners) {
         l.treeNodesRemoved(e);
      }
   }
   
   protected final void fireStructureChanged(ModelNode forParent) {
      fireStructureChangedPreserving(forParent, false);
   }
   
   private void fireStructureChangedPreserving(ModelNode forParent, boolean keepSelection) {
      TreeModelEvent e = keepSelection ? new SelectionPreservingTreeModelEvent(this, pathTo(forParent)) : new TreeModelEvent(this, pathTo(forParent));
      for (TreeModelListener listener : listeners) {
         listener.treeStructureChanged(e);
      }
   }

   /**
    * Climbs from node towards the root until it finds a node with cached children, then lets the
    * filler apply target to that list. At each level without a cache, the node itself becomes the
    * target and the parent updater takes over. For example, adding a Transaction under an uncached
    * Path whose Host is cached hands the Path to the parent updater for the Host's list. The loop
    * ends without any update when pathTo returns null, meaning the node no longer reaches the
    * session.
    */
   private void propagateUpdate(ModelNode node, ModelNode target, NodeChildFiller nv) {
      TreePath path;
      List<ModelNode> children;
      while ((path = pathTo(node)) != null) {
         if ((children = childrenOf(node, false)) != null) {
            nv.fillChildren(path, children, target);
            break;
         }
         target = node;
         node = parentOf(node);
         nv = parentUpdater;
      }
   }
   
   public void addNode(ModelNode forNode, ModelNode newNode) {
      propagateUpdate(forNode, newNode, insertUpdater);
   }
   
   public void removeNode(ModelNode forNode, ModelNode oldNode) {
      propagateUpdate(forNode, oldNode, removeUpdater);
      // A leaf never has a cached list; for a container, the cached children are dropped so a
      // later re-add reloads them from the model.
      if (!isLeaf(oldNode)) {
         childrenCache.remove(oldNode);
      }
   }
   
   /**
    * At every level from node up to the root, a child that is no longer in sorted position among
    * cached, sorted siblings is removed with a selection-preserving event and re-inserted. The
    * sort updater then runs from the node's parent.
    */
   public final void resortNode(ModelNode node) {
      ModelNode parent, child;
      for (child = node; (parent = parentOf(child)) != null; child = parent) {
         List<ModelNode> siblings;
         if ((siblings = childrenOf(parent, false)) != null && siblings instanceof SomewhatSortedArrayList) {
            // if the child is no longer in sorted position, remove it and re-add it
            int index = siblings.indexOf(child);
            if (!((SomewhatSortedArrayList)siblings).checkSorted(index)) {
               this.removeChildIfPresent(parent, siblings, child, true);
               insertChild(parent, siblings, child);
            }
         }
      }
      ModelNode refreshParent = parentOf(node);
      propagateUpdate(refreshParent, node, sortUpdater);
   }

   private TreeModelEvent eventForIndex(TreePath path, List<ModelNode> children, ModelNode child) {
      int index;
      if ((index = children.indexOf(child)) < 0) {
         return null;
      }
      return new TreeModelEvent(this, path, new int[] { index }, new Object[] { child });
   }

   protected ModelNode parentOf(ModelNode child) {
      return child.getParent();
   }
   
   /**
    * Builds the path by recursion through parentOf; it returns null when the chain ends before
    * reaching the session, so detached nodes have no path.
    */
   public final TreePath pathTo(ModelNode node) {
      if (node == null) {
         return null;
      }
      if (node == session) {
         return new TreePath(node);
      }
      ModelNode parent;
      TreePath parentPath;
      if ((parentPath = pathTo(parent = parentOf(node))) == null) {
         return null;
      }
      return parentPath.pathByAddingChild(node);
   }

   public Object getRoot() {
      return session;
   }

   public int getChildCount(Object parent) {
      // Swing queries load and cache the children when they are missing.
      return childrenOf((ModelNode)parent, true).size();
   }

   public Object getChild(Object parent, int index) {
      return childrenOf((ModelNode)parent, true).get(index);
   }

   public int getIndexOfChild(Object parent, Object child) {
      return childrenOf((ModelNode)parent, true).indexOf(child);
   }
   
   /**
    * When loadIfNecessary is false, a node without a cached list gives null, which lets the update
    * code tell unexpanded nodes apart from empty ones.
    */
   public List<ModelNode> childrenOf(ModelNode node, boolean loadIfNecessary) {
      List<ModelNode> children;
      if ((children = childrenCache.get(node)) == null) {
         if (loadIfNecessary) {
            children = newChildList(node);
            cacheChildren(node, children);
         }
      }
      return children;
   }

   protected void cacheChildren(ModelNode node, List<ModelNode> children) {
      childrenCache.put(node, children);
   }

   protected List<ModelNode> newChildList(ModelNode node) {
      List<ModelNode> children = loadChildren(node);
      // Children are wrapped in PathsFirstList; sortChildren replaces this list only when a
      // comparator is given.
      List<ModelNode> arl = new PathsFirstList(children);
      return arl;
   }

   protected List<ModelNode> loadChildren(ModelNode node) {
      return node.getChildren();
   }

   public boolean isLeaf(Object node) {
      // Only transactions and transaction sources are leaves; hosts, paths and other nodes can
      // always be expanded, even when empty.
      if (node instanceof Transaction || node instanceof TransactionSource) {
         return true;
      } else {
         return false;
      }
   }

   public void valueForPathChanged(TreePath path, Object newValue) {
      // The tree is read-only, so editing a value in the view is rejected.
      throw new UnsupportedOperationException();
   }
   
   public String convertValue(Object node, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      if (node instanceof Transaction) {
         return LabelUtils.labelFor((Transaction)node);
      } else if (node instanceof TransactionSource) {
         return LabelUtils.labelFor(((TransactionSource)node).getSource());
      } else if (node instanceof Host) {
         return node.toString();
      } else if (node instanceof Path) {
         return node.toString();
      } else {
         return node.toString();
      }
   }
}
