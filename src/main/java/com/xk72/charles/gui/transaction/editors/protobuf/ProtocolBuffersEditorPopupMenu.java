/*
 * Builds the right-click menu for the protobuf tree-table editor, choosing edit actions from the
 * kind of node under the pointer. The clicked table row's column-0 value is read as the node, and
 * an instanceof chain picks one branch for repeat, entry, message, field value or unknown
 * sub-message nodes. Each action is an anonymous AbstractAction that captures the chosen node and
 * calls its editing method only when the user picks it. A separator follows any node-specific
 * group, and the base menu's prepare always runs last.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.protobuf.EntryNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.FieldValueNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.MessageNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtocolBuffersNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.RepeatNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.UnknownSubMessageNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

public class ProtocolBuffersEditorPopupMenu extends TransactionViewerPopupMenu
{
   public ProtocolBuffersEditorPopupMenu(final Transaction transaction)
   {
      super(transaction);
   }

   @Override
   protected void prepare(final MouseEvent e)
   {
      Component source;
      // Only table sources get node-specific items; any other source goes straight to the base
      // prepare at the end.
      if (((source = (Component)e.getSource())) instanceof JTable)
      {
         final JTable table = (JTable)source;
         final Point pt = e.getPoint();
         final int row = table.rowAtPoint(pt);
         // Any JTable source must be a JTreeTable here, or this cast throws ClassCastException.
         final JTreeTable tt = (JTreeTable)table;
         // Column 0 of the tree table holds the node object itself, not a display string.
         final ProtocolBuffersNode node0 = (ProtocolBuffersNode)tt.getValueAt(row, 0);
         boolean separatorNeeded = false;
         final ProtocolBuffersNode node;
         // with no row under the pointer, the menu applies to the root node
         if ((node = (node0 == null) ? (ProtocolBuffersNode)tt.getTreeTableModel().getRoot() : node0) instanceof RepeatNode)
         {
            // The branches are exclusive: a node gets only the items of the first type it matches,
            // in the order repeat, entry, message, field value, unknown sub-message.
            add(new AbstractAction("Add repeat")
            {
               @Override
               public void actionPerformed(final ActionEvent e)
               {
                  ((RepeatNode)node).addRepeat();
               }
            });
            add(new AbstractAction("Clear")
            {
               @Override
               public void actionPerformed(final ActionEvent e)
               {
                  ((RepeatNode)node).clear();
               }
            });
            addSeparator();
         }
         else if (node instanceof EntryNode)
         {
            add(new AbstractAction("Add entry")
            {
               @Override
               public void actionPerformed(final ActionEvent e)
               {
                  ((EntryNode)node).addEntry();
               }
            });
            add(new AbstractAction("Clear")
            {
               @Override
               public void actionPerformed(final ActionEvent e)
               {
                  ((EntryNode)node).clear();
               }
            });
            addSeparator();
         }
         else if (node instanceof MessageNode)
         {
            final MessageNode msgNode = (MessageNode)node;
            // A message can match several of these independent checks, so separatorNeeded collects
            // them and one separator is added after all of them. For example, an entry message
            // with unknown fields gets "Delete entry" and "Clear unknown fields", then a single
            // separator.
            if (msgNode.isRepeatable())
            {
               separatorNeeded = true;
               add(new AbstractAction("Insert before")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     msgNode.insertBefore();
                  }
               });
               add(new AbstractAction("Insert after")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     msgNode.insertAfter();
                  }
               });
               // Deleting a repeat goes through the parent, which must be a RepeatNode whenever
               // the message reports itself repeatable, or the cast fails when the action runs.
               add(new AbstractAction("Delete repeat")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     ((RepeatNode)msgNode.getParent()).remove(msgNode);
                  }
               });
            }
            if (msgNode.isEntry())
            {
               separatorNeeded = true;
               // Likewise, an entry message's parent must be an EntryNode, which removes this
               // message from its entries.
               add(new AbstractAction("Delete entry")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     ((EntryNode)msgNode.getParent()).removeEntry(msgNode);
                  }
               });
            }
            if (msgNode.hasUnknownFields())
            {
               separatorNeeded = true;
               add(new AbstractAction("Clear unknown fields")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     msgNode.clearUnknownFields();
                  }
               });
            }
            // Clearing the whole message is offered only when the node says it can be cleared.
            if (msgNode.canClearMessage())
            {
               separatorNeeded = true;
               add(new AbstractAction("Clear entire message")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     msgNode.clearMessage();
                  }
               });
            }
            // Skipped when none of the four checks matched, so a plain message adds no stray
            // separator.
            if (separatorNeeded)
            {
               addSeparator();
            }
         }
         else if (node instanceof FieldValueNode)
         {
            final FieldValueNode fieldValueNode = (FieldValueNode)node;
            // Unlike messages, these checks are exclusive: a repeated value gets only the repeat
            // actions, even if it is also an entry.
            if (fieldValueNode.isRepeated())
            {
               add(new AbstractAction("Insert before")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     fieldValueNode.insertBefore();
                  }
               });
               add(new AbstractAction("Insert after")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     fieldValueNode.insertAfter();
                  }
               });
               // For a field value, "Delete repeat" is carried out by the node's own clearValue
               // rather than through a parent RepeatNode as in the message branch.
               add(new AbstractAction("Delete repeat")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     fieldValueNode.clearValue();
                  }
               });
               addSeparator();
            }
            else if (fieldValueNode.isEntry())
            {
               add(new AbstractAction("Delete entry")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     ((EntryNode)fieldValueNode.getParent()).removeEntry(fieldValueNode);
                  }
               });
               addSeparator();
            }
            else if (fieldValueNode.canClearValue())
            {
               add(new AbstractAction("Clear value")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     fieldValueNode.clearValue();
                  }
               });
               addSeparator();
            }
         }
         else if (node instanceof UnknownSubMessageNode)
         {
            final MessageNode msgNode;
            final UnknownSubMessageNode unknownSubMessageNode = (UnknownSubMessageNode)node;
            // Unknown fields belong to the enclosing message, so the action is routed to the
            // parent node.
            final ProtocolBuffersNode containingNode = unknownSubMessageNode.getParent();
            // If the parent is missing or is not a MessageNode, nothing is added for this node.
            if (containingNode != null && containingNode instanceof MessageNode)
            {
               msgNode = (MessageNode)containingNode;
               add(new AbstractAction("Clear unknown fields")
               {
                  @Override
                  public void actionPerformed(final ActionEvent e)
                  {
                     msgNode.clearUnknownFields();
                  }
               });
               addSeparator();
            }
         }
      }
      // Runs for every event, after any node-specific items and separator have been added.
      super.prepare(e);
   }
}
