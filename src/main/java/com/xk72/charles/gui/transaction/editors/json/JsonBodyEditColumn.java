/*
 * Editable form of the JSON body column, built by passing true to the parent column. A missing
 * body is shown as empty text, and edits are written back only if the viewer reports a change.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.gui.transaction.editors2.SyntaxViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonBodyColumn;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;

import org.eclipse.jdt.annotation.NonNull;

public final class JsonBodyEditColumn extends JsonBodyColumn {
	public JsonBodyEditColumn() {
		super(true);
	}

	@Override
	protected final String getText(final Transaction transaction, int index) {
	    final String text = super.getText(transaction, index);
		// Turns a null body into "" so the editor always gets text.
		return text == null ? "" : text;
	}

	@Override
	protected final boolean applyEdit(boolean selected, @NonNull final ViewerContent content) {
		final SyntaxViewer viewer = (SyntaxViewer)content;
		// An untouched viewer writes nothing back, but the edit is still reported as applied.
		if (viewer.isDirty()) {
			final String value = viewer.getText2();
			setValue(viewer.getTransaction(), viewer.getPosition(), value);
		}
		return true;
	}
}
