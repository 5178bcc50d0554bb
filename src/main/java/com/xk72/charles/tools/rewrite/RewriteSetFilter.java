/*
 * Sorts one rewrite set's rules into runner arrays by where RewriteFilter applies them: URL rules,
 * request and response header rules, and request and response body rules. It is built on each
 * configuration update and never changed afterwards. Location and host tests are passed to the
 * set.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

final class RewriteSetFilter {
	private final RewriteSet set;

	private final RewriteRuleRunner[] requestRules;
	private final RewriteRuleRunner[] responseRules;
	private final RewriteRuleRunner[] urlRules;
	private final RewriteRuleRunner[] requestBodyRules;
	private final RewriteRuleRunner[] responseBodyRules;

	RewriteSetFilter(RewriteFilter filter, RewriteSet set) {
		this.set = set;

		List<RewriteRuleRunner> requestRules = new ArrayList<RewriteRuleRunner>();
		List<RewriteRuleRunner> responseRules = new ArrayList<RewriteRuleRunner>();
		List<RewriteRuleRunner> urlRules = new ArrayList<RewriteRuleRunner>();
		List<RewriteRuleRunner> requestBodyRules = new ArrayList<RewriteRuleRunner>();
		List<RewriteRuleRunner> responseBodyRules = new ArrayList<RewriteRuleRunner>();
		// Inactive rules are skipped. A rule whose runner throws PatternSyntaxException is dropped
		// without notice, so one bad pattern does not stop the rest of the set.
		for (final RewriteRule rule : set.getRules()) {
			if (!rule.isActive())
				continue;

			try {
				final RewriteRuleRunner runner = new RewriteRuleRunner(filter, rule);

				switch (rule.getRuleType()) {
				// rules applied to the request URL
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
					urlRules.add(runner);
					break;

				// body rules
				case 7:
					// A body rule may land in both lists, or in neither when both match flags are
					// false.
					if (rule.isMatchRequest())
						requestBodyRules.add(runner);
					if (rule.isMatchResponse())
						responseBodyRules.add(runner);
					break;

				// response-only rule
				case 11:
					// Type 11 goes to the response rules whatever its match flags say.
					responseRules.add(runner);
					break;

				default:
					// All other types are header rules, split by the same two flags as body rules.
					if (rule.isMatchRequest())
						requestRules.add(runner);
					if (rule.isMatchResponse())
						responseRules.add(runner);
				}
			} catch (PatternSyntaxException ignored) {
			}
		}
		this.requestRules = new RewriteRuleRunner[requestRules.size()];
		requestRules.toArray(this.requestRules);
		this.responseRules = new RewriteRuleRunner[responseRules.size()];
		responseRules.toArray(this.responseRules);
		this.urlRules = new RewriteRuleRunner[urlRules.size()];
		urlRules.toArray(this.urlRules);
		this.requestBodyRules = new RewriteRuleRunner[requestBodyRules.size()];
		requestBodyRules.toArray(this.requestBodyRules);
		this.responseBodyRules = new RewriteRuleRunner[responseBodyRules.size()];
		responseBodyRules.toArray(this.responseBodyRules);
	}

	public final boolean matchesLocation(ProxyEvent event) {
		return set.matchLocation(event);
	}

	public final boolean matchesHost(ProxyEvent event) {
		return set.matchHost(event);
	}

	public final RewriteRuleRunner[] getRequestRules() {
		return requestRules;
	}

	public final RewriteRuleRunner[] getResponseRules() {
		return RewriteSetFilter.this.responseRules;
	}

	public final RewriteRuleRunner[] getResponseBodyRules() {
		return responseBodyRules;
	}

	public final RewriteRuleRunner[] getUrlRules() {
		return RewriteSetFilter.this.urlRules;
	}

	public final RewriteRuleRunner[] getRequestBodyRules() {
		return requestBodyRules;
	}
}
