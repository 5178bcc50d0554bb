/*
 * Gives transactions and paths a highlight colour when they are added to the model or change, by
 * matching their protocol, host and port against configured categories and checking each
 * category's conditions. The chosen colour is stored as a node property and written only when it
 * differs from the stored one. Replacing the configuration stores a new configuration object and
 * then asks every registered refresh listener to refresh. The configuration and listener list are
 * volatile, so readers pick up the latest reference without locking.
 */
package com.xk72.charles.gui.session;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.config.CategoryConfiguration;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;
import com.xk72.util.ObjectUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class HighlightManager
implements ModelListener
{
	/**
	 * Starts as an immutable empty list; add and remove always swap in a new ArrayList instead of
	 * changing the current one.
	 */
	private volatile List<RefreshListener> listeners = Collections.emptyList();
	private volatile CategoryConfiguration configuration;

	public final void setConfiguration(CategoryConfiguration newConfiguration)
	{
		// The stored configuration is a new object carrying the result of ObjectUtils.copy on the
		// categories, not the argument itself.
		CategoryConfiguration copy = new CategoryConfiguration();
		copy.setCategories(ObjectUtils.copy(newConfiguration.getCategories()));
		this.configuration = copy;

		// Listeners are told to refresh only after the new configuration has been published, so a
		// refresh reads it.
		for (RefreshListener listener : this.listeners)
			listener.refresh();
	}

	// The listener list is copy-on-write so it can be iterated without locking
	public final void addListener(RefreshListener listener)
	{
		synchronized (this.listeners)
		{
			ArrayList updated = new ArrayList(this.listeners.size() + 1);
			updated.addAll(this.listeners);
			updated.add(listener);
			this.listeners = updated;
		}
	}

	public final void removeListener(RefreshListener listener)
	{
		synchronized (this.listeners)
		{
			// Removing a listener that was never added leaves the list reference untouched.
			if (this.listeners.contains(listener))
			{
				ArrayList updated = new ArrayList(this.listeners);
				updated.remove(listener);
				this.listeners = updated;
			}
		}
	}

	public void modelDescendantRemoved(ModelEvent event)
	{
	}

	public void modelDescendantAdded(ModelEvent event)
	{
		// For additions the node is the event subject, while for changes below it is the event
		// source.
		updateNodeHighlight(event.getSubject());
	}

	public void modelDescendantChanged(ModelEvent event)
	{
		updateNodeHighlight((ModelNode)event.getSource());
	}

	public final void updateNodeHighlight(ModelNode node)
	{
		// The volatile field is read once so a single highlight pass uses one configuration even
		// if another thread replaces it meanwhile.
		CategoryConfiguration configuration = this.configuration;

		if ((node instanceof Transaction))
		{
			Transaction transaction = (Transaction)node;
			// Only protocol, host and actual port feed the location, and the last two parts are
			// passed as null.
			Location location = new Location(transaction.getProtocol(), transaction.getHost(), transaction.getActualPort(), null, null);
			applyHighlight(node, configuration, location);
		}
		else if ((node instanceof Path))
		{
			Host host = ((Path)node).getHost();
			// A path is matched through its host, so every path on the same host yields the same
			// location.
			Location location = new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), null, null);
			applyHighlight(node, configuration, location);
		}
	}

	private void applyHighlight(final ModelNode node, CategoryConfiguration configuration, Location location)
	{
		// findCategory gets the conditions check as a predicate on each candidate category; a null
		// result means no colour, which clears a colour set earlier.
		CategoryConfiguration.Category category = LocationMatcher.findCategory(location, configuration.getCategories(), candidate -> matchesConditions(node, candidate));
		Color currentColor = (Color)node.getProperty("HighlightManager.Color");
		Color newColor = category == null ? null : category.getColor();

		// Comparing with Objects.equals handles null on either side, so null to null or red to red
		// skips the property write.
		if (!Objects.equals(currentColor, newColor))
			node.putProperty("HighlightManager.Color", newColor, true);
	}

	// A category applies only when every one of its conditions holds for the transaction
	private boolean matchesConditions(ModelNode node, CategoryConfiguration.Category category)
	{
		// A category with no conditions passes for any node, including paths; with one or more
		// conditions, a node that is not a transaction fails at the first one.
		for (CategoryConfiguration.CategoryCondition condition : category.getConditions())
		{
			if (!(node instanceof Transaction))
				return false;
			try
			{
				boolean negate;
				// Tag conditions check every tag of the transaction and count as matched if any
				// single tag matches.
				if (condition.getType() == CategoryConfiguration.ConditionType.TAG)
				{
					negate = condition.isNegate();
					String pattern = condition.getValue();
					Collection tags = ((Transaction)node).getTags();
					boolean caseSensitive = condition.isCaseSensitive();
					boolean entireString = condition.isMatchWholeValue();
					boolean regex = condition.isRegex();
					boolean matched = false;

					// A null tag collection counts as no match.
					if (tags != null)
						for (Object tag : tags)
							if ((matched = AMFRPC.matches(pattern, (String)tag, caseSensitive, entireString, regex)))
								break;

					// XOR with negate: matched and not negated passes, unmatched and negated
					// passes, so a negated tag condition passes only when no tag matches.
					if (negate ^ matched)
						continue;

					return false;
				}

				negate = condition.isNegate();
				String pattern = condition.getValue();
				String value = null;
				// Value stays null when the header map is absent or for a type not listed here.
				switch (condition.getType())
				{
				case REQUEST_HEADER:
					value = ((Transaction)node).getRequestHeader() == null ?
						null : ((Transaction)node).getRequestHeader().get(condition.getName());
					break;
				case REQUEST_METHOD:
					value = ((Transaction)node).getMethod();
					break;
				case RESPONSE_CODE:
					// The status is compared as text, so a status of 404 is matched against the
					// string "404".
					value = String.valueOf(((Transaction)node).getResponseStatus());
					break;
				case RESPONSE_HEADER:
					value = ((Transaction)node).getResponseHeader() == null ?
						null : ((Transaction)node).getResponseHeader().get(condition.getName());
					break;
				case TAG:
				}

				// Same XOR rule as for tags: a negated condition passes only when the value does
				// not match the pattern.
				if (negate ^ AMFRPC.matches(pattern, value, condition.isCaseSensitive(), condition.isMatchWholeValue(), condition.isRegex()))
					continue;

				return false;
			}
			catch (NullPointerException e)
			{
				// A NullPointerException while checking any condition makes the whole category
				// fail instead of propagating to the model listener caller.
				return false;
			}
		}

		// Reached only when every condition passed or the category has none.
		return true;
	}
}
