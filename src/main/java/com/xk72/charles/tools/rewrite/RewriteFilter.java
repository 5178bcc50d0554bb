/*
 * Applies the active rewrite sets to proxied traffic in stages. update builds one RewriteSetFilter
 * per active set. receivedRequestURL runs the URL rules and marks each set whose location matches
 * by storing the set object itself as an event attribute. The header callbacks run header rules
 * only for marked sets; when body rules apply and the content can be buffered, they flag the event
 * and buffer the body. The body callbacks then decode the buffer, run the body rules and write
 * back any changed bytes, adding the filter's tag.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.lib.BodyUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RewriteFilter extends ProxyAdapter implements CharlesToolFilter {
	static final Logger LOG = LoggerFactory.getLogger("com.xk72.charles.tools.rewrite.RewriteFilter");

	/**
	 * Active sets in configuration order. The field is null until update runs, so update must come
	 * before any event callback.
	 */
	private RewriteSetFilter[] ruleSets;
	/**
	 * When true, each rule that is tested or run is logged at info level.
	 */
	boolean debugging;
	private final String tag;

	public RewriteFilter(String tag) {
		this.tag = tag;
	}

	public final void update(Configuration configuration) {
		final RewriteConfiguration mRewriteConfiguration = (RewriteConfiguration) configuration;

		final List<RewriteSetFilter> sets = new ArrayList<RewriteSetFilter>();
		for (final RewriteSet set : mRewriteConfiguration.getSets()) {
			if (!set.isActive())
				continue;
			sets.add(new RewriteSetFilter(RewriteFilter.this, set));
		}
		// The field is replaced rather than modified, so a loop already running keeps iterating
		// the array it started with.
		ruleSets = new RewriteSetFilter[sets.size()];
		sets.toArray(ruleSets);

		debugging = mRewriteConfiguration.isDebugging();
	}

	public final int getOrder() {
		return 12;
	}

	private static void logEvent(ProxyEvent event, String message, String string) {
		if (LOG.isInfoEnabled())
			LOG.info(event + "\t" + message + (string != null ? ("\t" + string) : ""));
	}

	@Override
	public final void receivedRequestAddress(ProxyEvent event) {
		// A set whose host matches and that has URL rules stores a reason text under this key,
		// asking that push promises be disabled.
		for (RewriteSetFilter rewriteSetFilter : ruleSets) {
			if (rewriteSetFilter.matchesHost(event) && rewriteSetFilter.getUrlRules().length > 0) {
				event.setAttribute("Http2ProxyHandler.disablePushPromise", "Push promise disabled due to matching Rewrite URL rules.");
			}
		}
	}

	public final void receivedRequestURL(ProxyEvent event) {
		for (final RewriteSetFilter rewriteSetFilter : ruleSets) {
			if (rewriteSetFilter.matchesLocation(event)) {
				// The set is marked before its URL rules run, and the rules may change the event's
				// URL.
				event.setAttribute(rewriteSetFilter, Boolean.TRUE);
				for (RewriteRuleRunner r : rewriteSetFilter.getUrlRules()) {
					if (debugging)
						logEvent(event, "Testing: " + r, null);
					if (r.rewriteUrl(event))
						event.addTag(tag);
				}
			}
		}

		// A second pass re-tests each location after all URL rules have run, so a set that matches
		// only the rewritten URL is marked too. Marks from the first pass are never removed.
		for (final RewriteSetFilter rewriteSetFilter : ruleSets) {
			if (rewriteSetFilter.matchesLocation(event)) {
				event.setAttribute(rewriteSetFilter, Boolean.TRUE);
			}
		}
	}

	public final void receivedRequestHeader(ProxyEvent event) {
		applyHeaderRules(event, true);
	}

	private static boolean isBufferable(ProxyEvent event) {
		// For example, 'video/x-ms-asf' ends with '-asf' and stays bufferable, while 'video/mp4'
		// or 'image/png' does not. A missing header or content type counts as bufferable.
		if (event.getResponseHeader() != null) {
			final String contentType = BodyUtils.getContentType(event.getResponseHeader());
			if (contentType != null) {
				if (contentType.startsWith("image/") || contentType.startsWith("audio/") || (contentType.startsWith("video/") && !contentType.endsWith("-asf")) || contentType.equals("application/x-shockwave-flash") || contentType.equals("application/octet-stream"))
					return false;
			}
		}

		return true;
	}

	public final void receivedResponseHeader(ProxyEvent event) {
		applyHeaderRules(event, false);
	}

	private void applyHeaderRules(ProxyEvent event, boolean isRequest) {
		boolean haveBodyRules = false;

		// apply the header rules on the header:
		final Fields headers = isRequest ? event.getRequestHeader() : event.getResponseHeader();
		// With no headers, no rules run and haveBodyRules stays false, so no buffering is
		// requested.
		if (headers != null) {
			final RewriteSetFilter[] rewriteSetFilters = ruleSets;
			for (final RewriteSetFilter rewriteSetFilter : rewriteSetFilters) {
				// only modify if the location was matched for this rule set
				if (event.getAttribute(rewriteSetFilter) == null)
					continue;

				if (matchHeaderRules(event, headers, isRequest ? rewriteSetFilter.getRequestRules() : rewriteSetFilter.getResponseRules()))
					event.addTag(tag);

				RewriteRuleRunner[] bodyRules = isRequest ? rewriteSetFilter.getRequestBodyRules() : rewriteSetFilter.getResponseBodyRules();
				if (!haveBodyRules && bodyRules.length > 0)
					haveBodyRules = true;
			}
		}
		// Requests always count as bufferable; only responses are checked by content type.
		boolean bufferable = isRequest ? true : isBufferable(event);
		if (haveBodyRules) {
			if (bufferable) {
				if (isRequest) {
					// These attribute flags are what later let applyBodyRules run for this
					// direction.
					event.setAttribute("RewriteFilter.REQUEST_BODY_RULES_MATCH", Boolean.TRUE);
					event.setBufferRequestBody();
				} else {
					event.setWantResponseBodyDecoded();
					event.setAttribute("RewriteFilter.RESPONSE_BODY_RULES_MATCH", Boolean.TRUE);
					event.setBufferResponseBody();
				}
			} else {
				if (debugging)
					logEvent(event, "Not eligible for body rules", null);
			}
		}
	}

	public final void receivedRequest(ProxyEvent event) {
		applyBodyRules(event, true);
	}

	public final void receivedResponse(ProxyEvent event) {
		applyBodyRules(event, false);
	}

	private void applyBodyRules(ProxyEvent event, boolean isRequest) {
		// Skips unless the header stage flagged body rules for this direction and a buffer exists.
		if (event.getAttribute(isRequest ? "RewriteFilter.REQUEST_BODY_RULES_MATCH" : "RewriteFilter.RESPONSE_BODY_RULES_MATCH") == null)
			return;
		if (event.getReceivingBuffer() == null)
			return;

		Fields headers = isRequest ? event.getRequestHeader() : event.getResponseHeader();
		// When no charset is given, ISO-8859-1 is used both ways, which maps each byte to one char
		// and back unchanged.
		String encoding = headers != null ? BodyUtils.getCharset(headers) : null;

		for (RewriteSetFilter rewriteSetFilter : ruleSets) {
			// only modify if the content-location was matched
			if (event.getAttribute(rewriteSetFilter) == null)
				continue;

			RewriteRuleRunner[] bodyRules = isRequest ? rewriteSetFilter.getRequestBodyRules() : rewriteSetFilter.getResponseBodyRules();
			// Each set decodes the current buffer, so a later set sees bytes already rewritten by
			// an earlier one.
			if (bodyRules.length > 0) {
				String body;
				if (encoding != null) {
					try {
						body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), encoding);
					} catch (UnsupportedEncodingException e) {
						try {
							body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), "ISO-8859-1");
						} catch (UnsupportedEncodingException e1) {
							// Should not happen
							body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
						}
					}
				} else {
					try {
						body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), "ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						// Should not happen
						body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
					}
				}

				// Kept to detect change; an unchanged body leaves the buffer as it was and adds no
				// tag.
				String oldBody = body;

				// Rules are chained, each receiving the previous rule's output.
				for (RewriteRuleRunner r : bodyRules) {
					if (debugging)
						logEvent(event, "Running: " + r, null);
					body = r.rewriteBody(event, body);
				}

				if (!oldBody.equals(body)) {
					byte[] newBody;
					if (encoding != null) {
						try {
							newBody = body.getBytes(encoding);
						} catch (UnsupportedEncodingException ignored) {
							newBody = body.getBytes();
						}
					} else {
						try {
							newBody = body.getBytes("ISO-8859-1");
						} catch (UnsupportedEncodingException ignored) {
							newBody = body.getBytes();
						}
					}

					// Buffer and length are set together, because readers take the length, not the
					// array size, as the end of the data.
					event.setReceivingBuffer(newBody);
					event.setReceivingBufferLength(newBody.length);
					event.addTag(tag);
				}
			}
		}
	}

	private boolean matchHeaderRules(ProxyEvent event, final Fields header, RewriteRuleRunner[] headerRules) {
		boolean rulesDidMatch = false;

		// Every rule runs even after one matches; the result is true if any rule reported a match.
		for (final RewriteRuleRunner r : headerRules) {
			if (debugging)
				logEvent(event, "Testing: " + r, null);
			if (r.rewriteHeaders(event, header, "header"))
				rulesDidMatch = true;
		}

		return rulesDidMatch;
	}

}
