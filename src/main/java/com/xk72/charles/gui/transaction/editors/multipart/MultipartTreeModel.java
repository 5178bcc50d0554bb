/*
 * Editable tree model over a MultipartBody, which serves as the tree root. Table edits go straight
 * into the part objects. The add, remove and move methods change the body through casts of root
 * and then fire the matching tree events so the table refreshes. For the remove and move methods,
 * a negative index from the body means no event is fired.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartTreeTableModel;
import com.xk72.charles.gui.utils.FileChooserUtils;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.util.MimeTypes;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;

public class MultipartTreeModel extends MultipartTreeTableModel {
	public MultipartTreeModel(MultipartBody multipartBody) {
		super(multipartBody);
	}

	@Override
	public final boolean isCellEditable(Object node, int column) {
		// Only parts are editable. Because && binds tighter than ||, the size limit applies only
		// to column 3: a 2000-byte part can still have its name, content type and filename edited,
		// but not its value.
		return (node instanceof MultipartNameValue) && (column == 0 || column == 1 || column == 2 || column == 3 && ((MultipartNameValue) node).getValue().length < 1024);
	}

	@Override
	public final void setValueAt(Object aValue, Object node, int column) {
		if (node instanceof MultipartNameValue) {
			MultipartNameValue multipartNameValue = (MultipartNameValue) node;

			if (column == 0) {
				// An empty name is kept as is, whereas content type and filename go through
				// stringOrNull, so clearing those cells sets them to null.
				multipartNameValue.setName((aValue == null) ? null : aValue.toString());
			} else if (column == 1) {
				multipartNameValue.setContentType(stringOrNull(aValue));
			} else if (column == 2) {
				multipartNameValue.setFilename(stringOrNull(aValue));
			} else if (column == 3) {
				String contentType = multipartNameValue.getContentType();
				String valueStr = (String) aValue;
				// The text is encoded with the charset that getCharset picks for the part's
				// current content type, so a content type edited first changes how the value is
				// stored.
				multipartNameValue.setValue((valueStr == null) ? null : valueStr.getBytes(getCharset(contentType)));
			}
		}
	}

	private static String stringOrNull(Object aValue) {
		String contentType = (aValue == null) ? null : aValue.toString();
		if (contentType == null || contentType.isEmpty()) {
			contentType = null;
		}
		return contentType;
	}

	public final void insertPart(int index, MultipartNameValue part) {
		// Both swapped positions are reported as changed nodes, the new position first with the
		// moved part, and then index with the part that now sits there.
		int repIndex = ((MultipartBody) root).moveUp(index);
		if (repIndex >= 0) {
			Object[] children = {part, getChild(root, index)};
			fireTreeNodesChanged(this, new Object[]{root}, new int[]{repIndex, index}, children);
		}
	}

	public final void replacePart(int currentIndex, MultipartNameValue part) {
		// Same pattern as insertPart, listing the current index first and the moved part at the
		// index the body returns.
		int replacementIndex = ((MultipartBody) root).moveDown(currentIndex);
		if (replacementIndex >= 0) {
			Object[] children = {getChild(root, currentIndex), part};
			fireTreeNodesChanged(this, new Object[]{root}, new int[]{currentIndex, replacementIndex}, children);
		}
	}

	public final void removePart(MultipartNameValue part) {
		// The event carries the index the body reports for the removed part, so a part the body
		// does not find fires nothing.
		int partIndex = ((MultipartBody) root).remove(part);
		if (partIndex >= 0) {
			fireTreeNodesRemoved(this, new Object[]{root}, new int[]{partIndex}, new Object[]{part});
		}
	}

	public final void addTextPart() {
		// The new part has the name "name", the UTF-8 bytes of "value" and no content type or
		// filename; the index that add returns is used to fetch the part and announce it.
		int insertionIndex = ((MultipartBody) root).add(new MultipartNameValue("name", "value".getBytes(StandardCharsets.UTF_8), null, null));
		MultipartNameValue insertedPart = ((MultipartBody) root).get(insertionIndex);
		Object[] children = {insertedPart};
		fireTreeNodesInserted(this, new Object[]{root}, new int[]{insertionIndex}, children);
	}

	public final void addFilePart() {
		final JFileChooser fileChooser = FileChooserUtils.createFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Cancelling the chooser adds nothing.
		if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			final File currentFile = fileChooser.getSelectedFile();
			if (!currentFile.isFile()) {
				CharlesContext.getInstance().error("Selected file is not a file.");
				return;
			}
			// The limit is 128 MiB (134,217,728 bytes); because the whole file is then read into
			// memory, larger files are refused before any reading.
			if (currentFile.length() > 128 * 1024 * 1024) {
				CharlesContext.getInstance().error("Selected file exceeds the maximum file size of 128 MB");
				return;
			}

			try {
				byte[] bytes = Files.readAllBytes(currentFile.toPath());
				// The MIME type comes from the default MimeTypes lookup on the file, the part's
				// filename is the file's own name, and its field name is "name".
				String mimeType = MimeTypes.getDefault().getMimeType(currentFile);
				int insertionIndex = ((MultipartBody) root).add(new MultipartNameValue("name", bytes, mimeType, currentFile.getName()));
				MultipartNameValue insertedPart = ((MultipartBody) root).get(insertionIndex);
				Object[] children = {insertedPart};
				fireTreeNodesInserted(this, new Object[]{root}, new int[]{insertionIndex}, children);
			} catch (IOException e) {
				CharlesContext.getInstance().error(
						"Error reading file",
						"Unexpected error reading content from selected file", e
				);
			}
		}
	}
}
