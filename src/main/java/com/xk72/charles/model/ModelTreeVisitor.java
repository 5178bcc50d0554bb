/*
 * Walks a model tree depth-first. Container nodes (host, path, session and validator session) are
 * handled by final methods that recurse into their children. Transaction-type leaves get empty
 * hooks that subclasses override to act on each one. visitNodes starts the walk from any set of
 * roots.
 */
package com.xk72.charles.model;

import com.xk72.charles.validator.ValidatorSession;
import com.xk72.charles.validator.ValidatorTransaction;

/**
 * A model tree visitor does nothing but visit all nodes in a tree.
 */
public abstract class ModelTreeVisitor implements ModelVisitor
{
    /**
     * Visits all the given nodes (and their descendants).
     */
    protected final void visitNodes(ModelNode[] nodes)
    {
        for (ModelNode node : nodes) {
            node.accept(this);
        }
    }

    @Override
    public void visitEditableTransaction(EditableTransaction editableTransaction)
    {
    }

    @Override
    public final void visitHost(Host host)
    {
        visitChildren(host);
    }

    @Override
    public final void visitPath(Path path)
    {
        visitChildren(path);
    }

    @Override
    public final void visitSession(Session session)
    {
        visitChildren(session);
    }

    @Override
    public void visitTransaction(Transaction tx)
    {
    }

    @Override
    public final void visitValidatorSession(ValidatorSession vs)
    {
        visitChildren(vs);
    }

    @Override
    public void visitValidatorTransaction(ValidatorTransaction vt)
    {
    }

    private void visitChildren(ModelNode node)
    {
        // Holds each container's monitor while it iterates that container's children, so locks
        // nest from parent to child for the whole subtree walk.
        synchronized (node) {
            for (ModelNode child : node.getChildren()) {
                child.accept(this);
            }
        }
    }
}
