/*
 * Fills the Host, Path and Notes rows of a details tree from the first selected node, which must
 * be a Path, and adds a note on whether SSL proxying covers a secure host.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.ssl.SslProxyingTool;
import com.xk72.proxy.http.HttpUtils;

public final class GeneralPanel extends DetailsTreePanel {
	private DefaultTreeTableNode notesNode;
	private DefaultTreeTableNode hostNode;
	private DefaultTreeTableNode pathNode;

	@Override
	protected final void buildNodes() {
		hostNode = new DefaultTreeTableNode("Host");
		pathNode = new DefaultTreeTableNode("Path");
		notesNode = new DefaultTreeTableNode("Notes");
		container.add(hostNode);
		container.add(pathNode);
		container.add(notesNode);
		// The three rows are added before the superclass builds its own nodes.
		super.buildNodes();
	}

	@Override
	public final void updateDetails(ModelNode[] nodes) { 
		if (nodes != null) {
			// Only the first node is read; an empty array fails here.
			Path path = (Path)nodes[0];
			Host host = path.getHost();
			hostNode.setValue(host);
			pathNode.setValue(path.getFullPathName());
			// Notes stay empty for a missing host or a non-secure protocol.
			if (host != null && HttpUtils.isSecureProtocol(host.getProtocol())) {
				if (new SslProxyingTool().isSelectedLocation(host.toLocation())) {
					notesNode.setValue("SSL Proxying enabled for this host");
				} else {
					notesNode.setValue("SSL Proxying not enabled for this host. Enable in the Proxy Menu, SSL Proxying Settings");
				}
			} else {
				notesNode.setValue("");
			}
		} else {
			hostNode.setValue("");
			pathNode.setValue("");
			notesNode.setValue("");
		}
		super.updateDetails(nodes);
	}
}
