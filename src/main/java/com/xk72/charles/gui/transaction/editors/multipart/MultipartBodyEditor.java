/*
 * Turns a transaction's multipart body into an editable tree table and writes the edits back into
 * the transaction. renderViewer parses the body using the charset from the selected headers and
 * wraps it in a MultipartTreeModel. It returns a MultipartTransactionView that holds both the
 * table and the parsed MultipartBody. That same MultipartBody object is what the tree model edits
 * and what rebuildBody later serializes, so edits reach the transaction only through it. The popup
 * menu built for a view works on that view's table and its tree model.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTablePopupState;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartBodyViewer;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartTransactionView;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartTreeTableModel;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.lib.multipart.MultipartBodyBuilder;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.eclipse.jdt.annotation.NonNull;

public class MultipartBodyEditor extends MultipartBodyViewer {
	@Override
	protected final boolean hasBody(Transaction transaction, int location) {
		return true;
	}

	@Override
	protected final MultipartTransactionView renderViewer(@NonNull Transaction transaction, int location) throws TransactionViewerException {
		Fields headers = AbstractBodyViewer.selectHeaders(transaction, location);
		InputStream inputStream = getBodyStream(transaction, location);

		final String charset = BodyUtils.getCharset(headers);
		final MultipartBody multipartBody;
		final MultipartTreeTableModel treeTableModel;
		try {
			// An IOException from parsing or from building the model is rethrown as a
			// TransactionViewerException carrying only its message, so no view is produced for an
			// unreadable body.
			multipartBody = new MultipartBody(inputStream, charset);
			treeTableModel = new MultipartTreeModel(multipartBody);
		} catch (IOException e) {
			throw new TransactionViewerException("Failed to decode Multipart body: " + e.getMessage());
		}

		JTreeTable multipartTreeTable = new MultipartBodyEditor$1(this, treeTableModel);

		multipartTreeTable.getTree().setRootVisible(false);
		// The root is the MultipartBody itself and stays hidden, so only its parts show as rows;
		// expand handles appear only when the model reports nested parts.
		multipartTreeTable.getTree().setShowsRootHandles(treeTableModel.hasNestedParts());
		multipartTreeTable.addMouseListener(new TreeTablePopupState(this::hasBody));
		multipartTreeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());

		UIDefaults defaults = UIManager.getDefaults();
		Integer integer = (Integer) defaults.get("Tree.leftChildIndent");
		// A look and feel that lacks these keys counts as zero indent.
		int leftChildIndent = (integer == null) ? 0 : integer;
		Integer integer1 = (Integer) defaults.get("Tree.rightChildIndent");
		int rightChildIndent = (integer1 == null) ? 0 : integer1;

		JTextField editorTextField = new JTextField();
		int indent = leftChildIndent + rightChildIndent;
		// The editing field gets a black outline and left padding equal to the two tree indents
		// added together (e.g. 7 + 11 gives 18 pixels), so typed text starts past the tree's
		// indent.
		editorTextField.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.black), new EmptyBorder(0, indent, 0, 0)));
		editorTextField.setHorizontalAlignment(SwingConstants.LEFT);
		editorTextField.setOpaque(true);

		// Only cells whose column class is TreeTableModel, the tree column, use this text field;
		// other column classes keep whatever default editor the table has.
		multipartTreeTable.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(editorTextField));
		TableUtils.styleTable(multipartTreeTable);

		return new MultipartTransactionView(transaction, location, multipartTreeTable, multipartBody);
	}

	@Override
	protected final ViewerContent createViewer(@NonNull Transaction transaction, int location) throws TransactionViewerException {
		return renderViewer(transaction, location);
	}

	@Override
	protected final boolean isEnabled(boolean selected, @NonNull ViewerContent viewer) {
		// rebuildBody runs every time this check is made, so the transaction body is rewritten
		// from the parts as a side effect, and the answer is always true.
		return rebuildBody((MultipartTransactionView) viewer);
	}

	private static boolean rebuildBody(MultipartTransactionView view) {
		// Editing is ended first so that a value still open in a cell editor reaches the parts
		// before the bytes are built.
		TableUtils.stopAllEditing(view.getTable());
		final MultipartBody multipartBody = view.getMultipartBody();
		final MultipartBodyBuilder multipartBodyBuilder = new MultipartBodyBuilder(multipartBody);
		final byte[] bytes;
		try {
			// If build throws, setBody and the header change are skipped; these exceptions are
			// swallowed and true is still returned.
			bytes = multipartBodyBuilder.build();
			setBody(view.getTransaction(), view.getPosition(), bytes);
			final Fields requestHeader = view.getTransaction().getRequestHeader();
			// The old Content-Type is removed before the builder's value is added, so it is
			// replaced rather than added a second time.
			requestHeader.removeField("Content-Type");
			requestHeader.addField("Content-Type", multipartBodyBuilder.getContentType());
		} catch (UnsupportedEncodingException ignored) {
		} catch (IOException ignored) {
		}
		return true;
	}

	@Override
	protected final TransactionViewerPopupMenu createPopupMenu(@NonNull ViewerContent viewer) {
		// The cast expects the MultipartTransactionView that renderViewer returns.
		MultipartTransactionView transactionView = (MultipartTransactionView) viewer;
		return new MultipartBodyEditorPopupMenu(transactionView.getTransaction(), transactionView.getTable());
	}
}
