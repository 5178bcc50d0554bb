/*
 * Turns collected transactions into an indented UTF-8 XML session document. writeToStream sorts
 * the transactions and opens the root element. For each transaction it writes the timing and size
 * attributes, optional ssl and alpn children, then a request element and a response element.
 * writeHeaders and writeBody write into whichever element is open through the xmlWriter field that
 * writeToStream assigns first, so they only work during that call. Subclasses can override
 * writeBody to change or drop body output.
 */
package com.xk72.charles.export;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.model.AmfRpcComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.lib.XMLPrintWriter;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

public class CharlesXmlExporter extends AbstractStreamExporter {

	/**
	 * Null until the first writeToStream call, and replaced by each later call.
	 */
	private XMLPrintWriter xmlWriter;

	@Override
	public final String getFileExtension() {
		return "chlsx";
	}

	@Override
	public final String getName() {
		return "XML Session File";
	}

	@Override
	public final void writeToStream(TransactionCollector tc, OutputStream output) throws UnsupportedEncodingException {
		// The writer uses UTF-8 to match the XML declaration written below. The stream is closed
		// by the caller, as writeToFile does with try-with-resources.
		var pw = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));

		List<Transaction> transactions = tc.getTransactions();

		// The file lists transactions in AmfRpcComparator order, not in the order they were
		// collected.
		Collections.sort(transactions, new AmfRpcComparator());

		this.xmlWriter = new XMLPrintWriter(pw);
		xmlWriter.enableIndent();
		xmlWriter.enableLineBreaks();
		xmlWriter.writeXmlDeclaration(null, "UTF-8");
		xmlWriter.writeDocType("charles-session", null, "https://www.charlesproxy.com/dtd/charles-session-1_2.dtd", null);
		xmlWriter.startElement("charles-session");

		// All attributes of a transaction element are written before its first child (ssl, alpn or
		// request) is started.
		for (Transaction t : transactions) {
			xmlWriter.startElement("transaction");
			// A missing status, a port of -1 or a negative client port is passed as null rather
			// than as a number string. actualPort is always written, for example 443 as "443".
			xmlWriter.writeAttribute("status", t.getStatus() != null ? t.getStatus().name() : null);
			xmlWriter.writeAttribute("method", t.getMethod());
			xmlWriter.writeAttribute("protocolVersion", t.getProtocolVersion());
			xmlWriter.writeAttribute("protocol", t.getProtocol());
			xmlWriter.writeAttribute("host", t.getHost());
			xmlWriter.writeAttribute("port", t.getPort() != -1 ? t.getPort() + "" : null);
			xmlWriter.writeAttribute("actualPort", t.getActualPort() + "");
			xmlWriter.writeAttribute("path", t.getPath());
			xmlWriter.writeAttribute("query", t.getQuery());
			xmlWriter.writeAttribute("remoteAddress", ExportConverters.formatAddress(t.getRemoteAddress()));
			xmlWriter.writeAttribute("clientAddress", ExportConverters.formatAddress(t.getClientAddress()));
			xmlWriter.writeAttribute("clientPort", t.getClientPort() < 0 ? null : String.valueOf(t.getClientPort()));
			// Each time is written twice, once formatted by AMFRPC.formatDate and once as epoch
			// milliseconds. For example, one second after the epoch gives "1000". A null Date
			// gives null for both.
			xmlWriter.writeAttribute("startTime", ExportConverters.formatDate(t.getStartTime()));
			xmlWriter.writeAttribute("startTimeMillis", ExportConverters.formatDateMillis(t.getStartTime()));
			xmlWriter.writeAttribute("requestBeginTime", ExportConverters.formatDate(t.getRequestBeginTime()));
			xmlWriter.writeAttribute("requestBeginTimeMillis", ExportConverters.formatDateMillis(t.getRequestBeginTime()));
			xmlWriter.writeAttribute("requestTime", ExportConverters.formatDate(t.getRequestCompleteTime()));
			xmlWriter.writeAttribute("requestTimeMillis", ExportConverters.formatDateMillis(t.getRequestCompleteTime()));
			xmlWriter.writeAttribute("responseTime", ExportConverters.formatDate(t.getResponseBeginTime()));
			xmlWriter.writeAttribute("responseTimeMillis", ExportConverters.formatDateMillis(t.getResponseBeginTime()));
			xmlWriter.writeAttribute("endTime", ExportConverters.formatDate(t.getEndTime()));
			xmlWriter.writeAttribute("endTimeMillis", ExportConverters.formatDateMillis(t.getEndTime()));
			// Durations, latency and speeds are computed by AMFRPC with a null second argument,
			// and a null result is passed on as null.
			xmlWriter.writeAttribute("duration", ExportConverters.formatLong(AMFRPC.getTotalDuration(t, null)));
			xmlWriter.writeAttribute("dnsDuration", ExportConverters.formatLong(t.getDnsDuration()));
			xmlWriter.writeAttribute("connectDuration", ExportConverters.formatLong(t.getConnectDuration()));
			xmlWriter.writeAttribute("sslDuration", ExportConverters.formatLong(t.getSslDuration()));
			xmlWriter.writeAttribute("requestDuration", ExportConverters.formatLong(AMFRPC.getRequestDuration(t, null)));
			xmlWriter.writeAttribute("responseDuration", ExportConverters.formatLong(AMFRPC.getResponseDuration(t, null)));
			xmlWriter.writeAttribute("latency", ExportConverters.formatLong(AMFRPC.getLatency(t, null)));
			xmlWriter.writeAttribute("overallSpeed", ExportConverters.formatLongValue(AMFRPC.getOverallSpeed(t, null)));
			xmlWriter.writeAttribute("requestSpeed", ExportConverters.formatLongValue(AMFRPC.getRequestSpeed(t, null)));
			xmlWriter.writeAttribute("responseSpeed", ExportConverters.formatLongValue(AMFRPC.getResponseSpeed(t, null)));
			xmlWriter.writeAttribute("totalSize", Long.toString(t.getTotalSize()));

			if (t.getSslProtocol() != null) {
				xmlWriter.startElement("ssl");
				xmlWriter.writeAttribute("protocol", t.getSslProtocol());
				if (t.getCipherSuite() != null)
					xmlWriter.writeAttribute("cipherSuite", t.getCipherSuite());
				xmlWriter.endElement();
			}
			if (t.getAlpnProtocol() != null) {
				xmlWriter.startElement("alpn");
				xmlWriter.writeAttribute("protocol", t.getAlpnProtocol());
				xmlWriter.endElement();
			}

			// Request attributes are written in this order: handshake (only when positive), header
			// and body sizes, then the mime type and charset taken from the request headers, then
			// the content encoding.
			xmlWriter.startElement("request");

			if (t.getRequestHandshakeSize() > 0)
				xmlWriter.writeAttribute("handshake", "" + t.getRequestHandshakeSize());

			xmlWriter.writeAttribute("headers", "" + t.getRequestHeaderSize());
			xmlWriter.writeAttribute("body", "" + t.getRequestSize());

			Fields requestHeader = t.getRequestHeader();

			String mimeType = BodyUtils.getMimeType(requestHeader);
			xmlWriter.writeAttribute("mime-type", mimeType);
			
			String charset = BodyUtils.getCharset(requestHeader);
			xmlWriter.writeAttribute("charset", charset);

			xmlWriter.writeAttribute("contentEncoding", t.getRequestContentEncoding());

			writeHeaders(requestHeader);
			// For an encoded body, the decoded bytes are written and flagged as decoded. If
			// decoding throws IOException, the raw bytes are written unflagged so the export still
			// continues.
			if (t.isRequestBodyEncoded()) {
				boolean decoded = true;
				byte[] body;
				try {
					body = t.getDecodedRequestBody();
				} catch (IOException e) {
					body = t.getRequestBody();
					decoded = false;
				}
				writeBody(body, charset, decoded);
			} else
				writeBody(t.getRequestBody(), charset, false);

			xmlWriter.endElement();

			xmlWriter.startElement("response");

			// A response status of 0 leaves the status attribute out.
			if (t.getResponseStatus() != 0)
				xmlWriter.writeAttribute("status", "" + t.getResponseStatus());

			if (t.getResponseHandshakeSize() > 0)
				xmlWriter.writeAttribute("handshake", "" + t.getResponseHandshakeSize());

			xmlWriter.writeAttribute("headers", "" + t.getResponseHeaderSize());
			xmlWriter.writeAttribute("body", "" + t.getResponseSize());
			Fields responseHeader=null;
			mimeType = BodyUtils.getMimeType(responseHeader = t.getResponseHeader());
			xmlWriter.writeAttribute("mime-type", mimeType);
			charset = BodyUtils.getCharset(responseHeader);
			xmlWriter.writeAttribute("charset", charset);

			xmlWriter.writeAttribute("contentEncoding", t.getResponseContentEncoding());

			writeHeaders(responseHeader);

			if (t.isResponseBodyEncoded()) {
				boolean decoded = true;
				byte[] body;
				try {
					body = t.getDecodedResponseBody();
				} catch (IOException e) {
					body = t.getResponseBody();
					decoded = false;
				}
				writeBody(body, charset, decoded);
			} else {
				writeBody(t.getResponseBody(), charset, false);
			}

			xmlWriter.endElement();
			// Closes the transaction element; the endElement just above closes response.
			xmlWriter.endElement();
		}

		xmlWriter.endElement();
		xmlWriter.endDocument();
	}

	/**
	 * Writes nothing when headers is null. HTTP/1 fields (HttpFields but not Http2Fields) also get
	 * their first line as CDATA. Every field becomes its own header element in index order, so
	 * repeated names stay as separate entries.
	 */
	private void writeHeaders(Fields headers) {
		if (headers == null)
			return;

		xmlWriter.startElement("headers");

		if (headers instanceof HttpFields && !(headers instanceof Http2Fields)) {
			HttpFields httpHeaders = (HttpFields) headers;
			xmlWriter.startElement("first-line");
			xmlWriter.writeCData(httpHeaders.getFirstLine());
			xmlWriter.endElement();
		}

		for (int i = 0, n = headers.getFieldCount(); i < n; i++) {
			String name = headers.getFieldName(i);
			String value = headers.getFieldValue(i);

			xmlWriter.startElement("header");
			xmlWriter.startElement("name");
			xmlWriter.writeText(name);
			xmlWriter.endElement();
			xmlWriter.startElement("value");
			xmlWriter.writeText(value);
			xmlWriter.endElement();
			xmlWriter.endElement();
		}

		xmlWriter.endElement();
	}

	/**
	 * A null body writes nothing. The bytes are decoded with the charset. If the text holds a
	 * character that containsInvalidXmlChars rejects, such as NUL, the original bytes are written
	 * as base64 with encoding="base64"; otherwise the text is written as CDATA.
	 */
	protected void writeBody(byte[] body, String charset, boolean decoded) {
		if (body == null)
			return;
		xmlWriter.startElement("body");

		String textBody = BodyUtils.decode(charset, body);

		if (decoded)
			xmlWriter.writeAttribute("decoded", "" + decoded);

		if (!ExportConverters.containsInvalidXmlChars(textBody))
			xmlWriter.writeCData(textBody);
		else {
			xmlWriter.writeAttribute("encoding", "base64");
			xmlWriter.writeBase64(body);
		}

		xmlWriter.endElement();
	}
}
