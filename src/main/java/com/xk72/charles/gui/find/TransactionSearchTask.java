/*
 * Searches one transaction on a pool thread and reports its hits to the callback. Depending on the
 * visitor's where-flags, it matches the URL, the request and response headers, and the decoded
 * request and response bodies, tagging each hit with that location's code. Transactions over 1 MB
 * first take a permit from the shared semaphore. The outer finally always reports a list, possibly
 * empty, so the tracker's completed count can reach its pending count.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.lib.BodyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

/**
 * NB: the task will always call 'addHits()' if it is processed.
 */
final class TransactionSearchTask implements Runnable
{
private final Matcher matcher;

private HitSearchVisitor owner;

private Transaction transaction;

private ModelNode node;

private List<ModelNodeHit> hits;

TransactionSearchTask(HitSearchVisitor owner, Transaction transaction, ModelNode node)
{
	this.owner = owner;
	this.transaction = transaction;
	this.node = node;
	// Each task gets its own matcher because tasks run concurrently and a Matcher keeps search
	// state.
	this.matcher = this.owner.pattern.matcher("");
	this.hits = null;
}

@Override
public final void run()
{
	try
	{
		if (this.owner.callback.isIdle())
			return;

		// Bodies of CONNECT transactions are never searched.
		final boolean isConnect = "CONNECT".equals(transaction.getMethod());
		// Set before acquiring: it marks that this transaction, larger than 1,048,576 bytes, needs
		// a permit. The inner finally therefore releases only when one was taken.
		final boolean lockAcquired = this.transaction.getTotalSize() > 1048576L;

		if (lockAcquired)
		{
			try
			{
				SearchLauncher.semaphore.acquire();
			}
			catch (InterruptedException e1)
			{
				// An interrupted wait skips the search, and the outer finally still reports an
				// empty result.
				return;
			}
		}

		try
		{
			if (this.owner.callback.isIdle()) // the search may have been stopped while waiting on the semaphore
				return;

			if ((this.owner.flags & 16) != 0)
				addMatches(this.node, 16, this.transaction.toUrlString());

			if (this.transaction.getRequestHeader() != null && (this.owner.flags & 1) != 0)
				addMatches(this.node, 1, this.transaction.getRequestHeader().toString());

			if (this.transaction.hasRequestBody() && (this.owner.flags & 2) != 0 && !isConnect)
			{
				String type = BodyUtils.getBodyType(this.transaction.getRequestHeader(), true, this.transaction.getPath());
				if (isSearchableType(type))
					try
					{
						addMatches(this.node, 2, BodyUtils.decodeBody(this.transaction.getRequestHeader(), this.transaction.getDecodedRequestBody()));
					}
					catch (IOException ignore)
					{
						// body could not be decoded; skip it
					}
			}

			if (this.transaction.getResponseHeader() != null && (this.owner.flags & 4) != 0)
				addMatches(this.node, 4, this.transaction.getResponseHeader().toString());

			if (this.transaction.hasResponseBody() && (this.owner.flags & 8) != 0 && !isConnect)
			{
				String type = BodyUtils.getBodyType(this.transaction.getResponseHeader(), false, this.transaction.getPath());
				if (isSearchableType(type))
					try
					{
						addMatches(this.node, 8, BodyUtils.decodeBody(this.transaction.getResponseHeader(), this.transaction.getDecodedResponseBody()));
					}
					catch (IOException ignore)
					{
						// body could not be decoded; skip it
					}
			}
		}
		finally
		{
			if (lockAcquired)
				SearchLauncher.semaphore.release();
		}
	}
	finally
	{
		if (this.hits == null)
			this.owner.callback.addHits(Collections.emptyList());
		else
			this.owner.callback.addHits(this.hits);
	}
}

private static boolean isSearchableType(String type)
{
	if (type == null)
		return true; // absent content-type 'might' be text
	else if (BodyUtils.isTextual(type))
		return true;
	else if (BodyUtils.isBinary(type))
		return false;

	// Types that are neither textual nor binary are searched as well, so only known binary types
	// are excluded.
	return true;
}

private void addMatches(ModelNode node, int flag, String body)
{
	this.matcher.reset(body);
	while (this.matcher.find())
	{
		final int s = this.matcher.start();
		final int e = this.matcher.end();
		// Zero-length matches, such as x* at a position with no x, are skipped; find still moves
		// past them.
		if (e > s)
		{
			// The list is created lazily, so a transaction with no hits reports the shared empty
			// list instead.
			if (this.hits == null)
				this.hits = new ArrayList<>();
			this.hits.add(new ModelNodeHit(node, flag, s, e, body));
		}
	}
}
}
