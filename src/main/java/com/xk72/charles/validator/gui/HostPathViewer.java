/*
 * Summary panel that adds Host and Path rows ahead of the base summary rows and fills them from
 * the first selected node.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;

public final class HostPathViewer extends ValidatorSummary {
    private DefaultTreeTableNode hostNode;
    private DefaultTreeTableNode pathNode;

    @Override
    protected final void buildNodes() {
        hostNode = new DefaultTreeTableNode("Host");
        pathNode = new DefaultTreeTableNode("Path");
        root.add(hostNode);
        root.add(pathNode);
        super.buildNodes();
    }

    @Override
    public final void showNodes(ModelNode[] nodes) {
        if (nodes != null) {
            // The first node is cast to Path, so its host and full path name label the whole
            // selection; a null array blanks both rows instead.
            Path path = (Path)nodes[0];
            hostNode.setValue(path.getHost());
            pathNode.setValue(path.getFullPathName());
        }
        else {
            hostNode.setValue("");
            pathNode.setValue("");
        }

        super.showNodes(nodes);
    }
}
