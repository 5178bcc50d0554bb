/*
 * Turns find options into a compiled regex and starts a search over the target node. runSearch
 * first calls callback.start, then builds the pattern. A HitSearchVisitor then queues one task per
 * matching transaction, and endPhases is called last; the callback goes idle once every queued
 * task has reported. The executor and the semaphore are static, so all searches share them.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;
import com.xk72.common.util.RegexUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class SearchLauncher
{
/**
 * Runs eight core threads that can grow to sixteen, with room for eight queued tasks. When all of
 * these are full, CallerRunsPolicy runs the task on the submitting thread, which slows the tree
 * walk instead of rejecting work.
 */
final static ExecutorService executor = new ThreadPoolExecutor(8, 16, 60, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(8), new SearchThreadFactory(), new ThreadPoolExecutor.CallerRunsPolicy());

/**
 * Limits concurrent searching of transactions over 1 MB
 */
final static Semaphore semaphore = new Semaphore(2, true);

private final FindOptions options;

private final ModelNode target;

private final SearchCallback callback;

public SearchLauncher(SearchCallback callback, FindOptions options, ModelNode target)
{
	this.callback = callback;
	this.options = options;
	this.target = target;
}

public final void runSearch()
{
	this.callback.start(this.options);
	String text = this.options.getText();
	// start is called before this check, so the callback sees a matching finish even for an empty
	// query or a missing target.
	if (this.target == null || text == null || text.isEmpty())
	{
		this.callback.finish();
		return;
	}

	try
	{
		final boolean isRegEx = this.options.isRegEx();
		final boolean matchCase = this.options.isCaseSensitive();
		final boolean matchWhole = this.options.isWholeWords();
		final String searchText = text;
		int length = searchText.length();
		StringBuffer expr = new StringBuffer(length + 8);
		// For example, a whole-word regex search for foo builds \bfoo\b; plain text goes through
		// RegexUtils.escape before it is wrapped.
		if (matchWhole)
			expr.append('\\').append('b');
		if (isRegEx)
			expr.append(searchText);
		else
			expr.append(RegexUtils.escape(searchText));
		if (matchWhole)
			expr.append('\\').append('b');
		// MULTILINE is always on, so ^ and $ match at every line of headers and bodies; a
		// case-insensitive search adds UNICODE_CASE so non-ASCII letters fold as well.
		int retValue = Pattern.MULTILINE;
		if (!matchCase)
			retValue |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		Pattern pattern = Pattern.compile(expr.toString(), retValue);
		HitSearchVisitor visitor = new HitSearchVisitor((this.options.getScope() == FindOptions.Scope.PATH ? this.options.getPath() : null), pattern, this.options.getWhere(), this.callback);
		this.target.accept(visitor);
		this.callback.endPhases();
	}
	catch (RuntimeException e)
	{
		// An invalid regex or any other runtime failure still returns the callback to idle before
		// the exception propagates, so a later start is not refused.
		this.callback.finish();
		throw e;
	}
}
}
