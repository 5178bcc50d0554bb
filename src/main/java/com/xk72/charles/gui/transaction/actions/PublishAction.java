/*
 * Publishes the given nodes as a gist through GistPublisher; a null node array makes the action do
 * nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gist.GistPublisher;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PublishAction extends AbstractAction {

    private final ModelNode[] nodes;

    public PublishAction(ModelNode[] nodes) {
        super("Publish Gist");
        this.nodes = nodes;
    }

    public PublishAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (nodes != null) {
            // A new publisher is built on each click.
            new GistPublisher(nodes).publish();
        }
    }

}
