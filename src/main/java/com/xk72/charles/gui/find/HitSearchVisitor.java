/*
 * Walks the model tree and, for each transaction node whose root transaction's canonical URL
 * passes the optional path filter, registers a search phase with the callback and queues a
 * TransactionSearchTask on SearchLauncher's shared executor. Editable and validator transactions
 * are searched through their source transaction, but their hits attach to the visited node. The
 * queued tasks read the pattern, the where-flags and the callback from this visitor.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelTreeVisitor;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.ValidatorTransaction;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HitSearchVisitor extends ModelTreeVisitor
{
private final Matcher urlMatcher;
final Pattern pattern;
final int flags;
final SearchCallback callback;

HitSearchVisitor(String uriFilter, Pattern pattern, int flags, SearchCallback callback)
{
	// The filter URL is parsed and turned into a pattern once; the single matcher is then reset
	// for each transaction's URL.
	this.urlMatcher = uriFilter == null ? null : LocationMatcher.toPattern(Location.parseURL(uriFilter)).matcher("");
	this.pattern = pattern;
	this.flags = flags;
	this.callback = callback;
}

private void submitTransaction(Transaction rootTransaction, ModelNode target)
{
	// An idle callback means the search has finished or been stopped, so no more tasks are queued.
	if (this.callback.isIdle())
		return;

	if (this.urlMatcher != null)
	{
		final String url = rootTransaction.toLocation().toCanoncialString();
		if (!this.urlMatcher.reset(url).matches())
			return;
	}
	// The phase is counted before the task is queued. The task may finish, or even run on this
	// thread under the caller-runs policy, before execute returns.
	this.callback.beginPhase();
	SearchLauncher.executor.execute(new TransactionSearchTask(this, rootTransaction, target));
}

@Override
public final void visitTransaction(Transaction transaction)
{
	submitTransaction(transaction, transaction);
}

@Override
public final void visitEditableTransaction(EditableTransaction editableTransaction)
{
	submitTransaction(editableTransaction.getSource(), editableTransaction);
}

@Override
public final void visitValidatorTransaction(ValidatorTransaction validatorTransaction)
{
	submitTransaction(validatorTransaction.getSource(), validatorTransaction);
}
}
