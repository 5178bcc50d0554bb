/*
 * Detects SOAP requests and renders request and response envelopes as a tree table of methods.
 * buildViewer parses both bodies namespace-aware and rewrites same-document href references with
 * resolveHrefs. It then finds each envelope's Body and pairs request and response Body children by
 * position. A Fault child becomes the method's extra; any other response child becomes its
 * response. resolveHrefs recreates idMap and hrefNodes on each call, and indexNode adds to them,
 * so indexNode needs resolveHrefs to have created them first.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.lib.tree.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.editors2.TreeTableViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.gui.transaction.viewers.rpc.RpcMethod;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.gui.utils.TableUtils.TableOptions;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SOAPViewer extends ModelUpdateTask {

	/**
	 * Maps id attribute values to their elements for the document currently being resolved.
	 */
	private Map<String, Node> idMap;
	/**
	 * Elements carrying an href attribute, gathered by indexNode and rewritten afterwards.
	 */
	private List<Node> hrefNodes;

	public SOAPViewer() {
		super(TreeTableViewer.class);
	}

	@Override
	public final String getName() {
		return "SOAP";
	}

	@Override
	public final int getOrder() {
		return 110;
	}

	@Override
	public final boolean isApplicable(@NonNull Transaction transaction, int transactionStatus) {
		// A request body that cannot be decoded rules the viewer out before any header is checked.
		byte[] requestBody;
		try {
			requestBody = transaction.getDecodedRequestBody();
		} catch (IOException e) {
			return false;
		}

		Fields requestHeaders = transaction.getRequestHeader();
		// A SOAPAction header alone is enough.
		if (requestHeaders != null && requestHeaders.get("SOAPAction") != null) {
			return true;
		}

		// Passes 1, the value buildViewer pairs with the request header, rather than the given
		// status. Otherwise the body text must contain the SOAP envelope namespace.
		if (!super.isApplicable(transaction, 1) || requestBody == null) {
			return false;
		}

		String bodyContent = BodyDecoder.bodyString(transaction.getRequestHeader(), requestBody);
		if (bodyContent.indexOf("http://schemas.xmlsoap.org/soap/envelope/") == -1) {
			return false;
		}
		return true;
	}
	
	@SneakyThrows
	private TreeTableViewer buildViewer(@NonNull Transaction transaction, int transactionStatus) {

		try {

			// Without a request body and request header, nothing is built and null is returned.
			if (hasBody(transaction, 1) && transaction.getRequestHeader() != null) {

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// Coalescing merges CDATA into adjacent text. Namespace awareness is needed
					// because the code below matches on getLocalName, which is null on
					// non-namespace-aware nodes.
					factory.setCoalescing(true);
					factory.setValidating(false);
					factory.setNamespaceAware(true);

					DocumentBuilder builder = factory.newDocumentBuilder();
					// external entities resolve to empty content
					builder.setEntityResolver(new EmptyEntityResolver());

					Document requestDom;
					try {
						requestDom = builder.parse(bodyStream(transaction, 1));
					} catch (SAXParseException e) {
						throw wrapParseError(e);
					}

					// A response that fails to parse is dropped, leaving every method without a
					// response or fault.
					Document responseDom = null;
					if (hasBody(transaction, 2) && transaction.getResponseHeader() != null) {
						try {
							responseDom = builder.parse(bodyStream(transaction, 2));
						} catch (SAXException e) {
						} catch (IOException e) {
						}
					}

					resolveHrefs(requestDom);

					// SOAP specific part from here on
					if (!requestDom.getDocumentElement().getLocalName().equals("Envelope")) {
						throw new SAXException("Request is not a SOAP Envelope");
					}

					Node requestBody = findSoapBody(requestDom.getDocumentElement());

					Node responseBody = null;
					if (responseDom != null) {
						resolveHrefs(responseDom);
						if (!responseDom.getDocumentElement().getLocalName().equals("Envelope")) {
							throw new SAXException("Response is not a SOAP Envelope");
						}
						responseBody = findSoapBody(responseDom.getDocumentElement());
					}

					// pair each request body element with the response body element at the same position
					RPCMethodList methodList = new RPCMethodList();
					// The n-th request child pairs with the n-th response child. Once the response
					// children run out, the remaining methods get neither response nor fault.
					// Extra response children are ignored.
					Node requestNode = requestBody.getFirstChild();
					Node responseNode = responseBody != null ? responseBody.getFirstChild() : null;
					while (requestNode != null) {
						RpcMethod method = new RpcMethod();
						method.setName(requestNode.getLocalName());
						method.setRequest(requestNode.getChildNodes());
						if (responseNode != null) {
							if (responseNode.getLocalName().equals("Fault")) {
								method.setExtra(responseNode);
							} else {
								method.setResponse(responseNode);
							}
							responseNode = responseNode.getNextSibling();
						}
						methodList.add(method);
						requestNode = requestNode.getNextSibling();
					}

					RPCMethodTreeModel model = new RPCMethodTreeModel(methodList);

					JTreeTable table = new SOAPBodyViewerClosure(this, model);
					table.getTree().setRootVisible(false);
					table.getTree().setShowsRootHandles(true);
					table.getTree().addTreeExpansionListener(new TreeExpansionHandler());					
					table.getTree().setCellRenderer(new XMLTreeCellRenderer(true));
					TableUtils.styleTableWithOptions(table, EnumSet.noneOf(TableOptions.class));
					// expand all tree rows - very useful
					for (int i = table.getTree().getRowCount() - 1; i >= 0; i--) {
						table.getTree().expandRow(i);
						table.getTree().expandRow(i+3);
						table.getTree().expandRow(i+2);
						table.getTree().expandRow(i+1);
					}
					table.addMouseListener(new ColumnSortMouseListener(2));

					return new TreeTableViewer(transaction, transactionStatus, table);

				} catch (SAXException e) {
					throw new TransactionViewerException(e);
				}

			}

		} catch (IOException e) {
			throw new TransactionViewerException(e);
		} catch (ParserConfigurationException e) {
			throw new TransactionViewerException(e);
		}

		return null;		
	}

	/**
	 * Returns the envelope's first child whose local name is Body. The SAXException thrown when
	 * there is none becomes a TransactionViewerException in buildViewer.
	 */
	private static Node findSoapBody(Node envelope) throws SAXException {
		Node body = envelope.getFirstChild();
		while (body != null && !body.getLocalName().equals("Body")) {
			body = body.getNextSibling();
		}
		if (body == null) {
			throw new SAXException("Could not find SOAP Body element");
		}
		return body;
	}

	/**
	 * For each href of the form "#x" whose id x is known, the href is removed and copies of the
	 * target's attributes other than id and root are added. Deep copies of the target's children
	 * are appended, and the target itself stays in place. For example, <item href="#r"/> with
	 * <multiRef id="r" type="int">5</multiRef> becomes <item type="int">5</item>. Hrefs without #
	 * or with an unknown id are left as they are.
	 */
	@Override
	protected final void resolveHrefs(Document document) {
		idMap = new HashMap<String, Node>();
		hrefNodes = new ArrayList<Node>();
		super.resolveHrefs(document);
		for (Node node : hrefNodes) {
			String href = node.getAttributes().getNamedItem("href").getNodeValue();
			if (href.startsWith("#")) {
				Node target = idMap.get(href.substring(1));
				if (target != null) {
					node.getAttributes().removeNamedItem("href");
					for (int i = target.getAttributes().getLength() - 1; i >= 0; i--) {
						Attr attribute = (Attr) target.getAttributes().item(i);
						// any attrs except id and root should be moved to the href node location
						if (!attribute.getLocalName().equals("id") && !attribute.getLocalName().equals("root")) {
							// A copied attribute with the same name replaces the one already on
							// the referring element.
							node.getAttributes().setNamedItem(attribute.cloneNode(true));
						}
					}
					NodeList children = target.getChildNodes();
					for (int i = 0; i < children.getLength(); i++) {
						node.appendChild(children.item(i).cloneNode(true));
					}
				}
			}
		}
	}

	@Override
	protected final void indexNode(Node node) {
		super.indexNode(node);
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			// Iterating from the end keeps a removal from shifting the attributes not yet visited.
			for (int i = attributes.getLength() - 1; i >= 0; i--) {
				Attr attribute = (Attr) attributes.item(i);
				// && binds tighter than ||, so this matches any xmlns-prefixed declaration, a
				// default xmlns attribute, or encodingStyle.
				if (attribute.getPrefix() != null && attribute.getPrefix().equals("xmlns") || attribute.getLocalName().equals("xmlns") || attribute.getLocalName().equals("encodingStyle")) {
					attributes.removeNamedItem(attribute.getName());
				}
				// Still checked after a removal, through the attribute object held in the local
				// variable.
				if (attribute.getLocalName().equals("href")) {
					hrefNodes.add(node);
				} else if (attribute.getLocalName().equals("id")) {
					// A duplicate id replaces the earlier entry.
					idMap.put(attribute.getValue(), node);
				}
			}
		}
	}

	@Override
	protected final ViewerContent createViewer(@NonNull Transaction transaction, int transactionStatus) {
		// Checked exceptions from buildViewer pass through undeclared because of @SneakyThrows.
		return buildViewer(transaction, transactionStatus);
	}

}
