/*
 * Rebuilds a Session from a SAX-parsed XML document. startElement opens a transaction, request,
 * response, headers or body and reads its attributes, and setElementText, given each element's
 * name and text, completes the pieces. Shared fields carry state between the two calls: the
 * transaction being built, the section choosing request or response, the headers in progress, a
 * buffered header name and value, and the charset and encoding for the next body. A transaction
 * joins the session only when its own element reaches setElementText, so content must nest inside
 * it.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.lib.SaxContentHandler;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyUtils;

import java.util.Base64;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class SessionXmlHandler implements SaxContentHandler {
    private final Session session;
    private Transaction currentTransaction;
    /**
     * Set by the root element. Until then, any element other than charles-session is rejected.
     */
    private boolean inSession;
    private Fields headers;
    /**
     * 1 inside a request, 2 inside a response, 0 before either. It is not reset when those
     * elements end.
     */
    private int section;
    /**
     * Name and value are held here until the enclosing header element ends, then added as one
     * field.
     */
    private String headerName;
    private String headerValue;
    /**
     * Charset of the current request or response, used to turn text bodies without an encoding
     * back into bytes.
     */
    private String charset;
    private String bodyEncoding;
    /**
     * Taken from the body element's decoded attribute. Only the exact string true sets it.
     */
    private boolean bodyDecoded;

    SessionXmlHandler(Session session) {
        this.session = session;
    }

    @Override
    public final void startElement(String name, Attributes attributes)
            throws SAXException {
        if (!this.inSession) {
            if (name.equals("charles-session")) {
                this.inSession = true;
            } else {
                throw new SAXException("XML document is not a Charles session");
            }
        } else {
            if (name.equals("transaction")) {
                this.currentTransaction = new Transaction();
                String block;
                // The status is tried first as a ProxyEventStatus constant name, then through
                // Transaction.parseStatus. If both reject it, the first exception is rethrown.
                if ((block = attributes.getValue("status")) != null) {
                    try {
                        this.currentTransaction.setStatus(ProxyEventStatus.valueOf(block));
                    } catch (IllegalArgumentException e) {
                        try {
                            this.currentTransaction.setStatus(Transaction.parseStatus(block));
                        } catch (IllegalArgumentException e2) {
                            throw e;
                        }
                    }
                }
                else {
                    this.currentTransaction.setStatus(null);
                }
                this.currentTransaction.setMethod(attributes.getValue("method"));
                this.currentTransaction.setProtocolVersion(attributes.getValue("protocolVersion"));
                this.currentTransaction.setProtocol(attributes.getValue("protocol"));
                this.currentTransaction.setHost(attributes.getValue("host"));
                // These numbers and times go through ExportConverters helpers, unlike the size
                // attributes below, which use parseInt and parseLong directly.
                this.currentTransaction.setPort(ExportConverters.parseIntOrDefault(attributes.getValue("port")));
                this.currentTransaction.setActualPort(ExportConverters.parseIntOrDefault(attributes.getValue("actualPort")));
                this.currentTransaction.setPath(attributes.getValue("path"));
                this.currentTransaction.setQuery(attributes.getValue("query"));
                this.currentTransaction.setRemoteAddress(ExportConverters.parseAddress(attributes.getValue("remoteAddress")));
                this.currentTransaction.setClientAddress(ExportConverters.parseAddress(attributes.getValue("clientAddress")));
                this.currentTransaction.setStartTime(ExportConverters.parseDateMillis(attributes.getValue("startTimeMillis")));
                this.currentTransaction.setDnsDuration(ExportConverters.parseLong(attributes.getValue("dnsDuration")));
                this.currentTransaction.setConnectDuration(ExportConverters.parseLong(attributes.getValue("connectDuration")));
                this.currentTransaction.setSslDuration(ExportConverters.parseLong(attributes.getValue("sslDuration")));
                this.currentTransaction.setRequestBeginTime(ExportConverters.parseDateMillis(attributes.getValue("requestBeginTimeMillis")));
                this.currentTransaction.setRequestCompleteTime(ExportConverters.parseDateMillis(attributes.getValue("requestTimeMillis")));
                this.currentTransaction.setResponseBeginTime(ExportConverters.parseDateMillis(attributes.getValue("responseTimeMillis")));
                this.currentTransaction.setEndTime(ExportConverters.parseDateMillis(attributes.getValue("endTimeMillis")));
            } else if (name.equals("request")) {
                this.section = 1;
                this.charset = attributes.getValue("charset");
                String block;
                if ((block = attributes.getValue("handshake")) != null) {
                    this.currentTransaction.setRequestHandshakeSize(Integer.parseInt(block));
                }
                // The headers and body size attributes are required: parseInt and parseLong throw
                // NumberFormatException when either is missing or not numeric. Handshake is
                // optional.
                this.currentTransaction.setRequestHeaderSize(Integer.parseInt(attributes.getValue("headers")));
                this.currentTransaction.setRequestSize(Long.parseLong(attributes.getValue("body")));
            } else if (name.equals("response")) {
                this.section = 2;
                this.charset = attributes.getValue("charset");
                String block;
                if ((block = attributes.getValue("handshake")) != null) {
                    this.currentTransaction.setResponseHandshakeSize(Integer.parseInt(block));
                }
                this.currentTransaction.setResponseHeaderSize(Integer.parseInt(attributes.getValue("headers")));
                this.currentTransaction.setResponseSize(Long.parseLong(attributes.getValue("body")));
            } else if (name.equals("headers")) {
                // The collection type follows the protocol version: HTTP/2.0 gets Http2Fields, any
                // other version gets HttpFields, and no version gets plain Fields.
                String version = this.currentTransaction.getProtocolVersion();
                if ("HTTP/2.0".equals(version)) {
                    this.headers = new Http2Fields();
                } else if (version != null) {
                    this.headers = new HttpFields();
                } else {
                    this.headers = new Fields();
                }
            } else if (name.equals("body")) {
                this.bodyEncoding = attributes.getValue("encoding");
                this.bodyDecoded = "true".equals(attributes.getValue("decoded"));
            } else if (name.equals("ssl")) {
                this.currentTransaction.setSslProtocol(attributes.getValue("protocol"));
                this.currentTransaction.setCipherSuite(attributes.getValue("cipherSuite"));
            } else if (name.equals("alpn")) {
                this.currentTransaction.setAlpnProtocol(attributes.getValue("protocol"));
            }
        }
    }

    @Override
    public final void setElementText(String name, String content)
            throws SAXException {
        if (name.equals("transaction")) {
            // Adding happens here, after the request and response content inside the transaction
            // element have been filled in.
            this.session.addTransaction(this.currentTransaction);
        } else if (name.equals("headers")) {
            if (this.section == 1) {
                this.currentTransaction.setRequestHeader(this.headers);
            } else if (this.section == 2) {
                this.currentTransaction.setResponseHeader(this.headers);
            } else {
                throw new SAXException("Headers element occurred outside request or response");
            }
            this.headers = null;
        } else if (name.equals("first-line")) {
            // setFirstLine needs a plain HttpFields, so a Fields or Http2Fields collection is
            // replaced by a new HttpFields holding its existing fields through concat. For
            // example, a transaction with no protocol version starts with Fields and is converted
            // here.
            if (!(this.headers instanceof HttpFields) || (this.headers instanceof Http2Fields)) {
                HttpFields h = new HttpFields();
                h.concat(this.headers);
                this.headers = h;
            }
            ((HttpFields)this.headers).setFirstLine(content);
        } else if (name.equals("header")) {
            // Relies on the name and value elements inside this header having been seen already.
            // The pair is then cleared for the next header.
            this.headers.addField(this.headerName, this.headerValue);
            this.headerName = null;
            this.headerValue = null;
        } else if (name.equals("name")) {
            this.headerName = content;
        } else if (name.equals("value")) {
            this.headerValue = content;
        } else if (name.equals("body")) {
            byte[] bytes;
            // base64 is the only explicit encoding accepted. Without one, the text is turned back
            // into bytes with the section's charset.
            if (this.bodyEncoding != null) {
                if (this.bodyEncoding.equals("base64")) {
                    bytes = Base64.getDecoder().decode(content);
                } else {
                    throw new IllegalArgumentException("Unsupported body encoding: " + this.bodyEncoding);
                }
            } else {
                bytes = BodyUtils.encode(this.charset, content);
            }
            // The decoded flag from the body start tag goes with the bytes to the matching request
            // or response.
            if (this.section == 1) {
                this.currentTransaction.setRequestBody(bytes);
                this.currentTransaction.setRequestBodyDecoded(this.bodyDecoded);
            } else if (this.section == 2) {
                this.currentTransaction.setResponseBody(bytes);
                this.currentTransaction.setResponseBodyDecoded(this.bodyDecoded);
            } else {
                throw new SAXException("Headers element occurred outside request or response");
            }
        }
    }
}
