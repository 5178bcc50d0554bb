/*
 * Turns a parsed protobuf message into an editable tree table and writes the edited tree back into
 * the transaction body. createEditor builds the table with protobuf cell editors on two columns
 * and a delete key binding, then wraps it in a ProtobufEditorTarget with the transaction and
 * target. saveEditor takes that target back and serializes the root node's content, as
 * length-delimited repeats, as text or as binary bytes. The popup menu is built from the target's
 * transaction only, and the clicked node is found later from the mouse event.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.Message;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.transaction.viewers.protobuf.AbstractTreeBodyEditor;
import com.xk72.charles.gui.transaction.viewers.protobuf.ContentNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ParsedProtobufMessage;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtocolBuffersNode;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.model.Transaction;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocolBuffersTreeBodyEditor extends AbstractTreeBodyEditor
{
   private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersTreeBodyEditor");

   @Override
   protected final ProtobufEditorTarget createTreeEditor(@NonNull final ParsedProtobufMessage parsedProtobufMessage, @NonNull final Transaction transaction, final int target)
   {
      // ProtobufRowEditor serves as the tree table model; writeMessage later casts the model back
      // to it to reach the root.
      final JTreeTable table = createTable(new ProtobufRowEditor(parsedProtobufMessage));
      TableUtils.enableEditTermination(table);
      // Columns 0 and 2 get the protobuf cell editor, while column 1 keeps the table's default
      // editor.
      table.getColumnModel().getColumn(0).setCellEditor(new ProtobufTableCellEditor());
      table.getColumnModel().getColumn(2).setCellEditor(new ProtobufTableCellEditor());

      // Delete and Backspace both map to the same "delete" action name, so either key removes the
      // selected nodes.
      table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
         put(KeyStroke.getKeyStroke("DELETE"), "delete");
      table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
         put(KeyStroke.getKeyStroke("BACK_SPACE"), "delete");
      table.getActionMap().put("delete", new AbstractAction()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // getSelectionPaths returns null when nothing is selected, hence the check.
            TreePath[] paths = table.getTree().getSelectionPaths();
            if (paths != null)
            {
               // Each selected node is deleted in selection order, and each node handles its own
               // removal through delete().
               for (final TreePath path : paths)
               {
                  final ProtocolBuffersNode node = (ProtocolBuffersNode)path.getLastPathComponent();
                  node.delete();
               }
            }
         }
      });
      return new ProtobufEditorTarget(transaction, target, table, parsedProtobufMessage);
   }

   private boolean writeMessage(final boolean quiet, @NonNull final ProtobufEditorTarget protobufEditorTarget)
   {
      final JTreeTable treeTable = protobufEditorTarget.getTreeTable();
      // Pending cell edits are committed to the model first, so the serialized bytes include a
      // value still being typed.
      TableUtils.stopAllEditing((Container)treeTable);
      try
      {
         // The root must be a ContentNode; anything else throws IllegalStateException, which is
         // not caught here because only IOException is.
         final Object targetObject = ((ProtobufRowEditor)treeTable.getTreeTableModel()).getRoot();
         if (targetObject instanceof ContentNode)
         {
            final Object rootMessageContent = ((ContentNode)targetObject).getContent();
            if (protobufEditorTarget.getMessageType().isRepeated())
            {
               // repeated messages are written one after another, each length-delimited
               final ByteArrayOutputStream baos = new ByteArrayOutputStream();
               // The root content is a list whose elements must all be Messages. Each is written
               // with a varint length prefix, so two messages of 5 and 3 bytes give 1 + 5 + 1 + 3
               // = 10 bytes.
               for (final Object message : (List<?>)rootMessageContent)
               {
                  ((Message)message).writeDelimitedTo(baos);
               }
               writeBytes(protobufEditorTarget.getTransaction(), protobufEditorTarget.getPosition(), baos.toByteArray());
            }
            else
            {
               final Message protobufMessage = (Message)rootMessageContent;
               // String-typed targets are converted to text in the message type's charset and
               // stored as a string instead of raw bytes.
               if (protobufEditorTarget.getMessageType().isString())
               {
                  final String str = toText(protobufEditorTarget.getMessageType().getCharset(), (Message)rootMessageContent);
                  writeString(protobufEditorTarget.getTransaction(), protobufEditorTarget.getPosition(), str);
               }
               else
               {
                  writeBytes(protobufEditorTarget.getTransaction(), protobufEditorTarget.getPosition(), protobufMessage.toByteArray());
               }
            }
         }
         else
         {
            throw new IllegalStateException("Root node must be a ContentNode");
         }
      }
      catch (final IOException e1)
      {
         // The failure is always logged; quiet only suppresses the error shown to the user.
         logger.warn(e1.toString(), e1);
         if (!quiet)
         {
            CharlesContext.getInstance().error("Failed to serialize protocol buffers message: " + e1.getMessage());
         }
         // False tells the caller the save failed and the transaction was not updated.
         return false;
      }
      return true;
   }

   @Override
   protected final ViewerContent createEditor(@NonNull final ParsedProtobufMessage parsedProtobufMessage, @NonNull final Transaction transaction, final int target)
   {
      return createTreeEditor(parsedProtobufMessage, transaction, target);
   }

   @Override
   protected final boolean saveEditor(final boolean quiet, @NonNull final ViewerContent editorComponent)
   {
      // The component must be the ProtobufEditorTarget returned by createEditor, or the cast
      // fails.
      return writeMessage(quiet, (ProtobufEditorTarget)editorComponent);
   }

   @Override
   protected final TransactionViewerPopupMenu createPopupMenu(@NonNull final ViewerContent editorComponent)
   {
      final ProtobufEditorTarget treeEditorTarget = (ProtobufEditorTarget)editorComponent;
      final Transaction transaction = treeEditorTarget.getTransaction();
      // The menu gets only the transaction; which node it acts on is decided when it is prepared
      // from the mouse event.
      return new ProtocolBuffersEditorPopupMenu(transaction);
   }
}
