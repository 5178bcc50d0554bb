/*
 * Session tree for validation results. Each result node is added under the path built from its
 * source transaction, so results follow the source's location hierarchy; visitors are dispatched
 * to visitValidatorSession.
 */
package com.xk72.charles.validator;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelVisitor;
import com.xk72.charles.model.Session;

public class ValidatorSession extends Session {
    private static final long serialVersionUID = 1L;

    @Override
    public void accept( ModelVisitor visitor ) {
        visitor.visitValidatorSession( this );
    }

    public void addValidatorTransaction( ValidatorTransaction validatorTransaction ) {
        ModelNode node = makePathFor( validatorTransaction.getSource() );
        node.addChild( validatorTransaction );
    }
}
