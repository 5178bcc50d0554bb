/*
 * Orders nodes of a session tree: the same node compares equal, containers sort after every other
 * node and among themselves by ascending priority, a Path sorts before a Transaction, and any
 * other pair is left to the wrapped comparator.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeContainer;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.util.Comparator;

public final class NodeOrderComparator implements Comparator {
   private final Comparator<ModelNode> delegate;

   public NodeOrderComparator(Comparator<ModelNode> delegate) {
      this.delegate = delegate;
   }

   /**
    * Returns the comparator that decides pairs not settled by the container and Path/Transaction
    * rules.
    */
   public final Comparator<ModelNode> getDelegate() { return delegate; }

   @SuppressWarnings("unchecked")
   public final int compare(Object o1, Object o2) {
      ModelNode n1 = (ModelNode)o1,
                n2 = (ModelNode)o2;
      if (n1 == n2) {
         return 0;
      }
      
      if (n1 instanceof ModelNodeContainer) {
         if (n2 instanceof ModelNodeContainer) {
            return ((ModelNodeContainer)n1).getPriority() -
                   ((ModelNodeContainer)n2).getPriority();
         }
         // A container is ranked after a non-container, so plain nodes appear above containers.
         return 1;
      }
      if (n2 instanceof ModelNodeContainer) {
         return -1;
      }
      if (n1 instanceof Path && n2 instanceof Transaction) {
         return -1;
      }
      if (n1 instanceof Transaction && n2 instanceof Path) {
         return 1;
      }
      return delegate.compare(n1, n2);
   }
}
