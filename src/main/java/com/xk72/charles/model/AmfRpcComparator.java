/*
 * Orders two objects by casting each to HasStartTime and handing both to AMFRPC.compare, so any
 * other element type throws ClassCastException.
 */
package com.xk72.charles.model;

import com.xk72.amf.rpc.AMFRPC;

import java.util.Comparator;

public final class AmfRpcComparator implements Comparator {

	public final int compare(
		Object object0,
		Object object1) {
		HasStartTime object0HasStartTime = (HasStartTime) object0;
		HasStartTime object1HasStartTime = (HasStartTime) object1;
		return AMFRPC.compare(object0HasStartTime, object1HasStartTime);
	}

}
