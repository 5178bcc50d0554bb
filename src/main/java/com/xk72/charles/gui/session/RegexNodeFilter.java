/*
 * Matches a node when the case-insensitive pattern is found anywhere in its string form; for
 * example, "api" matches a node whose text contains "/API/v1".
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeMatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;

final class RegexNodeFilter implements ModelNodeMatcher
{
	private final Pattern pattern;
	private String regex;

	RegexNodeFilter(String regex)
	{
		this.regex = regex;
		// Compiled once at construction, so an invalid expression throws PatternSyntaxException
		// here, not during matching.
		this.pattern = Pattern.compile(this.regex, Pattern.CASE_INSENSITIVE);
	}

	public final boolean matches(@NonNull ModelNode node)
	{
		Matcher matcher = this.pattern.matcher(node.toString());
		return matcher.find();
	}
}
