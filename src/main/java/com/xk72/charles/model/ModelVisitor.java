/*
 * Declares one visit method per model node type: editable and plain transactions, hosts, paths,
 * sessions, validator sessions and validator transactions. ModelTreeVisitor supplies a traversing
 * implementation.
 */
package com.xk72.charles.model;

import com.xk72.charles.validator.ValidatorSession;
import com.xk72.charles.validator.ValidatorTransaction;

/**
 * A visitor of a tree of Charles model objects.
 */
public interface ModelVisitor
{
    public abstract void visitEditableTransaction(EditableTransaction editableTransaction);

    public abstract void visitHost(Host host);

    public abstract void visitPath(Path path);

    public abstract void visitSession(Session session);

    public abstract void visitTransaction(Transaction tx);

    public abstract void visitValidatorSession(ValidatorSession vs);

    public abstract void visitValidatorTransaction(ValidatorTransaction vt);
}
