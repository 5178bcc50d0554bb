/*
 * Keeps the rewrite set's name in step with the set panel's name field. Every insert, removal or
 * attribute change copies the field's full text into the set.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SetNameDocumentListener implements DocumentListener {
	private RewriteSet set;
	private RewriteSetPanel panel;

	 SetNameDocumentListener(RewriteSetPanel panel, RewriteSet rewriteSet) {
		this.panel = panel;
		this.set = rewriteSet;
	}

	public final void changedUpdate(DocumentEvent event) {
		set.setName(panel.nameField.getText());
	}

	public final void insertUpdate(DocumentEvent event) {
		set.setName(panel.nameField.getText());
	}

	public final void removeUpdate(DocumentEvent event) {
		set.setName(panel.nameField.getText());
	}
}
