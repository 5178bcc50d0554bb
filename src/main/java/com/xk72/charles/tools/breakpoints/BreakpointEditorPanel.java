/*
 * Builds the breakpoint editor's two tabs from editor components. One list gathers header, cookie
 * and auth editors, and a second gathers body editors for text, URL-encoded, multipart, XML, AMF,
 * JSON and protocol buffer content. Both lists go to a ResponseCombinedPanel. The requestPane,
 * responsePane and tabs fields it fills are inherited from BreakpointEditorBase.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.gui.transaction.RequestPanel;
import com.xk72.charles.gui.transaction.ResponseCombinedPanel;
import com.xk72.charles.gui.transaction.editors.AuthHeaderEditor;
import com.xk72.charles.gui.transaction.editors.EditableTextEditor;
import com.xk72.charles.gui.transaction.editors.HeadersEditor;
import com.xk72.charles.gui.transaction.editors.PlainTextEditor;
import com.xk72.charles.gui.transaction.editors.RawTextEditor;
import com.xk72.charles.gui.transaction.editors.SetCookieEditor;
import com.xk72.charles.gui.transaction.editors.TextBodyEditor;
import com.xk72.charles.gui.transaction.editors.XmlTextEditor;
import com.xk72.charles.gui.transaction.editors.amf.AMFBodyEditor;
import com.xk72.charles.gui.transaction.editors.json.JsonBodyEditColumn;
import com.xk72.charles.gui.transaction.editors.json.JsonTreeBodyEditor;
import com.xk72.charles.gui.transaction.editors.multipart.MultipartBodyEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersBodyEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersTreeBodyEditor;
import com.xk72.charles.gui.transaction.editors.urlencoded.UrlEncodedBodyEditor;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.ArrayList;
import java.util.List;

public final class BreakpointEditorPanel extends BreakpointEditorBase {
    BreakpointEditorPanel() {
        requestPane = new RequestPanel(AMFRPC.getRequestOption(), AMFRPC.getResponseOption(), true);
        // Holds the header-level editors; its first entry, the HeadersEditor, is later passed as
        // the combined panel's default.
        List<TransactionViewer> requestList;
        (requestList = new ArrayList<TransactionViewer>()).add(new HeadersEditor());
        requestList.add(new SetCookieEditor());
        requestList.add(new AuthHeaderEditor());

        // Body editors in the order they are handed to the combined panel, including both column
        // and tree forms for JSON and for protocol buffers.
        List<TransactionViewer> responseList;
        (responseList = new ArrayList<TransactionViewer>()).add(new TextBodyEditor());
        responseList.add(new UrlEncodedBodyEditor());
        responseList.add(new MultipartBodyEditor());
        responseList.add(new EditableTextEditor());
        responseList.add(new RawTextEditor());
        responseList.add(new PlainTextEditor());
        responseList.add(new XmlTextEditor());
        responseList.add(new AMFBodyEditor());
        responseList.add(new JsonBodyEditColumn());
        responseList.add(new JsonTreeBodyEditor());
        responseList.add(new ProtocolBuffersBodyEditor());
        responseList.add(new ProtocolBuffersTreeBodyEditor());
        // Both lists go to the combined panel, so header and body editing share one tab.
        responsePane = new ResponseCombinedPanel(requestList, responseList, requestList.get(0));
        tabs.add(requestPane.getComponent(), requestPane.getTitle());
        // The second tab's title is the combined panel's title with an Edit prefix.
        tabs.add(responsePane.getComponent(), "Edit " + responsePane.getTitle());
    }
}
