/*
 * Immutable outcome of a rule test: a matched flag plus an optional regex Matcher. The shared
 * MATCH and NO_MATCH constants carry no matcher.
 */
package com.xk72.charles.tools.rewrite;

import java.util.regex.Matcher;

final class RuleMatchResult {
	public static final RuleMatchResult MATCH = new RuleMatchResult(true, null);
	public static final RuleMatchResult NO_MATCH = new RuleMatchResult(false, null);

	private final boolean matched;
	private final Matcher matcher;

	/**
	 * A result built from a Matcher always counts as matched.
	 */
	RuleMatchResult(Matcher matcher) {
		this(true, matcher);
	}

	private RuleMatchResult(boolean matched, Matcher matcher) {
		this.matched = matched;
		this.matcher = matcher;
	}

	public final boolean isMatched() {
		return matched;
	}

	public final Matcher getMatcher() {
		return matcher;
	}
}
