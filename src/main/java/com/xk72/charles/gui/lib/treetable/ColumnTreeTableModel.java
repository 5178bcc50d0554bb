/*
 * Tree model for a tree table whose columns are declared one at a time with addColumn, which keeps
 * each column's name and class at the same index in two parallel lists. Column 0 always shows the
 * tree itself. The other columns read values from TreeTableNode objects, shifted down by one
 * index. The fire methods wrap the TreeTableModelBase notifications, with paths built from the
 * root or from DefaultTreeTableNode.getPath().
 */
package com.xk72.charles.gui.lib.treetable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.MutableTreeNode;

public class ColumnTreeTableModel
   extends TreeTableModelBase
{
   private final List<String> columnNames = new ArrayList<String>();
   private final List<Class<?>> columnClasses = new ArrayList<Class<?>>();

   public ColumnTreeTableModel(Object rootA)
   {
      super(rootA);
   }

   public final void addColumn(String nameA)
   {
      addColumn(nameA, Object.class);
   }

   /**
    * Names and classes grow together, so index i in both lists describes column i, and the first
    * column added becomes the tree column.
    */
   public final void addColumn(String nameA, Class<?> classA)
   {
      columnNames.add(nameA);
      columnClasses.add(classA);
   }

   @Override
   public final int getColumnCount()
   {
      return columnNames.size();
   }

   @Override
   public final String getColumnName(int columnA)
   {
      return columnNames.get(columnA);
   }

   @Override
   public final Class<?> getColumnClass(int columnA)
   {
      // Any class stored for column 0 is never returned here. TreeTableMouseForwarder looks for
      // TreeTableModel.class to find the tree column.
      if (columnA == 0)
         // This column displays the tree
         return TreeTableModel.class;
      else
         return columnClasses.get(columnA);
   }

   @Override
   public final Object getValueAt(Object nodeA, int columnA)
   {
      if (columnA == 0)
         // This column displays the tree
         return nodeA;
      else if (nodeA instanceof TreeTableNode)
         return (((TreeTableNode)nodeA).getValueAt(columnA - 1));
      return nodeA;
   }

   @Override
   public Object getChild(Object parentA, int indexA)
   {
      if (parentA instanceof TreeTableNode)
         return (((TreeTableNode)parentA).getChildAt(indexA));
      return null;
   }

   @Override
   public int getChildCount(Object parentA)
   {
      if (parentA instanceof TreeTableNode)
         return (((TreeTableNode)parentA).getChildCount());
      return 0;
   }

   public final void fireRootNodesChanged()
   {
      notifyTreeNodesChanged(this, new Object[] {root}, null, null);
   }

   public final void fireNodeChanged(DefaultTreeTableNode nodeA)
   {
      int[] changedIndices;
      DefaultTreeTableNode parent;
      // nodeA must have a parent, because the path and index both come from that parent; the root
      // has none, so fireRootNodesChanged covers it.
      int index = (parent = (DefaultTreeTableNode)nodeA.getParent()).getIndex(nodeA);
      changedIndices = new int[] {index};

      notifyTreeNodesChanged(this, parent.getPath(), changedIndices, new Object[] {nodeA});
   }

   public final void fireTreeStructureChanged()
   {
      notifyTreeStructureChanged(this, new Object[] {root}, null, null);
   }

   public final void fireNodeStructureChanged(DefaultTreeTableNode nodeA)
   {
      notifyTreeStructureChanged(this, nodeA.getPath(), null, null);
   }

   public final void fireNodesChanged(Object[] pathA, Object[] childrenA)
   {
      // Only the first child's index is looked up
      int[] changedIndices = new int[1];

      for (int i = 0; i < changedIndices.length; ++i)
         changedIndices[i] = ((TreeTableNode)pathA[pathA.length - 1]).
            indexOf((MutableTreeNode)childrenA[i]);

      notifyTreeNodesInserted(this, pathA, changedIndices, childrenA);
   }

   public final void fireNodesRemoved(Object[] pathA, int[] indexesA, Object[] childrenA)
   {
      notifyTreeNodesRemoved(this, pathA, indexesA, childrenA);
   }
}
