/*
 * Case-insensitive substring match on a node's string form, lowering the search text once at
 * construction; "Host" matches a node whose text contains "HOST", and empty text matches every
 * node.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeMatcher;

import org.eclipse.jdt.annotation.NonNull;

final class SubstringNodeFilter implements ModelNodeMatcher
{
	private final String lowerCaseText;
	private String text;

	SubstringNodeFilter(String text)
	{
		this.text = text;
		this.lowerCaseText = this.text.toLowerCase();
	}

	public final boolean matches(@NonNull ModelNode node)
	{
		int index = node.toString().toLowerCase().indexOf(this.lowerCaseText);
		return index >= 0;
	}
}
