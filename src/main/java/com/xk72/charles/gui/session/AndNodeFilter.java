/*
 * Combines two node matchers so a node passes only when both accept it; the second matcher is
 * asked only when the first matches, through Java's short-circuit &&.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeMatcher;

import org.eclipse.jdt.annotation.NonNull;

final class AndNodeFilter implements ModelNodeMatcher
{
	private ModelNodeMatcher first;
	private ModelNodeMatcher second;

	AndNodeFilter(ModelNodeMatcher first, ModelNodeMatcher second)
	{
		this.first = first;
		this.second = second;
	}

	public final boolean matches(@NonNull ModelNode node)
	{
		return (this.first.matches(node)) && (this.second.matches(node));
	}
}
