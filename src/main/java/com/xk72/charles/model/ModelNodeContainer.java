/*
 * Declares a node that must report its contained nodes and an integer priority.
 */
package com.xk72.charles.model;

import java.util.List;

public abstract class ModelNodeContainer extends ModelNode {
	public abstract List<? extends ModelNode> getContained();

	public abstract int getPriority();
}
