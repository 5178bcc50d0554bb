/*
 * Keeps a parse of header text current while the user types. Every insert, removal or attribute
 * change in the text area re-parses the whole text into the given Fields through
 * HeadersEditor.parseText, passing the flags on as its mode.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.BetterTextArea;
import com.xk72.proxy.Fields;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class HeadersDocumentListener implements DocumentListener {
    private BetterTextArea area;
    private Fields fields;
    private int flags;
    private HeadersEditor editor;

    HeadersDocumentListener(HeadersEditor editor, BetterTextArea area, Fields fields, int flags) {
        this.editor = editor;
        this.area = area;
        this.fields = fields;
        this.flags = flags;
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        editor.parseText(area, fields, flags);
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        editor.parseText(area, fields, flags);
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        editor.parseText(area, fields, flags);
    }
}
