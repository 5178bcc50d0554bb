/*
 * A titled "Validation" panel that wraps a general panel of validator messages, makes its tree
 * table sortable by column and sends double-clicks to ValidatorMessageClickListener. updateNodes
 * lets the superclass load the nodes and then restores the tree's expansion state. findHit turns a
 * message's line and column into a character range of the decoded response body, using
 * indexAfterLineBreak to step over lines ended by \n, \r\n or \r.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.session.NodeSelector;
import com.xk72.charles.gui.transaction.general.GeneralPanel;
import com.xk72.charles.gui.transaction.general.TitledPanel;
import com.xk72.charles.gui.utils.TreeExpansionUtils;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorTransaction;

import org.eclipse.jdt.annotation.NonNull;

public final class ValidatorOverview extends TitledPanel {
	/**
	 * "\r\n" must stay ahead of "\r": when two separators start at the same index, the first one
	 * listed is kept, so a CRLF counts as one break and does not leave the \n as an extra empty
	 * line.
	 */
	private static final String[] LINE_SEPARATORS = { "\n", "\r\n", "\r" };

	public ValidatorOverview(GeneralPanel body, NodeSelector session) {
		super("Overview", body);
		ColumnSortMouseListener.install(treeTable);
		treeTable.addMouseListener(new ValidatorMessageClickListener(this, session));
	}

	@Override
	public final void updateNodes(@NonNull ModelNode @NonNull [] nodes) {
		super.updateNodes(nodes);
		TreeExpansionUtils.restoreExpansion(treeTable.getTree());
	}

	@Override
	@NonNull
	public final String getTitle() {
		return "Validation";
	}

	/**
	 * Builds a hit in the response body (location 8) for the line and column of
	 * the validator message.
	 */
	static ModelNodeHit findHit(ValidatorTransaction node, ValidatorMessage message) {
		int n, lineEnd;
		String bodyText = node.getSource().getDecodedResponseBodyAsString();
		int line = message.getLine() != null ? message.getLine() : 0;
		int col = message.getCol() != null ? message.getCol() : -1;

		int lineCounter = 1;
		int lineStart = 0;
		for (lineEnd = indexAfterLineBreak(bodyText, LINE_SEPARATORS, 0); line > lineCounter
				&& lineEnd != -1; lineEnd = indexAfterLineBreak(bodyText, LINE_SEPARATORS, lineStart)) {
			lineCounter++;
			lineStart = lineEnd;
		}
		// The body has fewer lines than requested, so the hit is empty at offset 0.
		if (line > lineCounter)
			return new ModelNodeHit(node, 8, 0, 0, bodyText);

		// The column is used as a 0-based offset from lineStart. If that offset falls past the end
		// of the body, the hit falls back to the line's first character.
		if (col != -1) {
			if (lineStart + col < bodyText.length())
				return new ModelNodeHit(node, 8, lineStart + col, lineStart + col
						+ 1, bodyText);
			else
				return new ModelNodeHit(node, 8, lineStart, lineStart + 1,
						bodyText);
		}
		else if ((n = indexAfterLineBreak(bodyText, LINE_SEPARATORS, lineStart)) != -1)
			return new ModelNodeHit(node, 8, lineStart, n, bodyText);
		else
			return new ModelNodeHit(node, 8, lineStart, bodyText.length(),
					bodyText);
	}

	/**
	 * Returns the index just after the earliest separator at or after lineStart. When none is
	 * found, lowestEnd stays -1 and no length is added, so the result is -1.
	 */
	private static int indexAfterLineBreak(String bodyText, String[] lineSeparators, int lineStart) {
		int n;
		int lowestEnd = -1;
		String mostRecentLineSeparator = null;
		for (String lineSeparator : lineSeparators) {
			n = bodyText.indexOf(lineSeparator, lineStart);
			if (n != -1 && (lowestEnd == -1 || n < lowestEnd)) {
				lowestEnd = n;
				mostRecentLineSeparator = lineSeparator;
			}
		}
		return lowestEnd + (mostRecentLineSeparator != null ? mostRecentLineSeparator.length() : 0);
	}
}
