/*
 * Orders nodes in a hit list. Any ModelNodeHit sorts before any other ModelNode, and two hits sort
 * by location code, then by start offset.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;

import java.util.Comparator;

/**
 * A hit comparator.  To be used with hit lists.
 */
public final class HitComparator implements Comparator<Object>
{

@Override
public final int compare(Object o1, Object o2)
{
	ModelNode m1 = (ModelNode) o1;
	ModelNode m2 = (ModelNode) o2;

	if (m1 instanceof ModelNodeHit && m2 instanceof ModelNodeHit)
	{
		ModelNodeHit h1 = (ModelNodeHit) m1;
		ModelNodeHit h2 = (ModelNodeHit) m2;
		if (h1.getWhere() < h2.getWhere())
			return -1;
		if (h1.getWhere() > h2.getWhere())
			return 1;

		if (h1.getStart() < h2.getStart())
			return -1;
		if (h1.getStart() > h2.getStart())
			return 1;
	}
	else if (m1 instanceof ModelNodeHit)
	{
		return -1;
	}
	else if (m2 instanceof ModelNodeHit)
	{
		return 1;
	}

	// Reached for two non-hits, or for two hits with the same location and start, which therefore
	// compare equal.
	return 0;
}
}
