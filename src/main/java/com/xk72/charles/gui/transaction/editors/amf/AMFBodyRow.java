/*
 * Viewer row for the AMF editor. It passes the tree table to ComponentViewer as its component and
 * keeps it with the deserialized message, so the save step can stop table edits and serialize the
 * message again.
 */
package com.xk72.charles.gui.transaction.editors.amf;

import com.xk72.amf.AmfStream;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.model.Transaction;

import org.eclipse.jdt.annotation.NonNull;

class AMFBodyRow extends ComponentViewer {

	private final @NonNull JTreeTable table;
	private final @NonNull AmfStream amfMessage;

	AMFBodyRow(@NonNull Transaction transaction, int log, @NonNull JTreeTable table, @NonNull AmfStream amfMessage) {
		super(transaction, log, table);

		this.table = table;
		this.amfMessage = amfMessage;
	}

	public final JTreeTable getTable() {
		return table;
	}

	public final AmfStream getAmfMessage() {
		return amfMessage;
	}
}
