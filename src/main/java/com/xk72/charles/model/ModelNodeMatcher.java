/*
 * A test that picks out model nodes. The node passed in must not be null.
 */
package com.xk72.charles.model;

import org.eclipse.jdt.annotation.NonNull;

public interface ModelNodeMatcher {
    public boolean matches(@NonNull ModelNode node);
}
