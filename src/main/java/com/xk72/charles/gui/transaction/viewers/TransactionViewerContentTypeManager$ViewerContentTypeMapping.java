/*
 * Persistent rule tying a location pattern to the content types the viewers use for a matching
 * transaction's request and response. It is serialized under the alias viewerMapping and
 * implements LocationPattern so LocationMatcher can test it against a transaction's location.
 * Either content type may be null, which is what the editor stores when its empty combo entry is
 * chosen.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationPattern;

@XStreamAlias("viewerMapping")
public class TransactionViewerContentTypeManager$ViewerContentTypeMapping implements LocationPattern {
	
	/**
	 * The manager uses this for a new mapping and then sets its location.
	 */
	public TransactionViewerContentTypeManager$ViewerContentTypeMapping() {
	}
	
	public TransactionViewerContentTypeManager$ViewerContentTypeMapping(final Location location, final TransactionViewerContentTypeManager$ViewerContentTypeConfig requestType, final TransactionViewerContentTypeManager$ViewerContentTypeConfig responseType) {
		this.location = location;
		this.requestType = requestType;
		this.responseType = responseType;
	}

	/**
	 * Object.clone makes a shallow copy, so the location and both type configs are shared with the
	 * original.
	 */
	@Override
	public TransactionViewerContentTypeManager$ViewerContentTypeMapping clone() {
		try {
			return (TransactionViewerContentTypeManager$ViewerContentTypeMapping) super.clone();
		} catch (final CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * New mappings start enabled, and MappingSaveListener sets this to true again on every save.
	 */
	private boolean enabled = true;
	private Location location;
	private TransactionViewerContentTypeManager$ViewerContentTypeConfig requestType;
	private TransactionViewerContentTypeManager$ViewerContentTypeConfig responseType;

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public Location getLocation() {
		return location;
	}

	public void setLocation(final Location location) {
		this.location = location;
	}

	public TransactionViewerContentTypeManager$ViewerContentTypeConfig getRequestType() {
		return requestType;
	}

	public void setRequestType(final TransactionViewerContentTypeManager$ViewerContentTypeConfig requestType) {
		this.requestType = requestType;
	}

	public TransactionViewerContentTypeManager$ViewerContentTypeConfig getResponseType() {
		return responseType;
	}

	public void setResponseType(final TransactionViewerContentTypeManager$ViewerContentTypeConfig responseType) {
		this.responseType = responseType;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		var result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (enabled ? 1231 : 1237);
		// With enabled true and all three references null: 31*1+1231 = 1262, then 1262*31 = 39122,
		// then 39122*31 = 1212782, then 1212782*31 = 37596242.
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((requestType == null) ? 0 : requestType.hashCode());
		result = prime * result + ((responseType == null) ? 0 : responseType.hashCode());
		return result;
	}
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof also accepts subclasses of this mapping.
		if (obj instanceof TransactionViewerContentTypeManager$ViewerContentTypeMapping) {
			final var other = (TransactionViewerContentTypeManager$ViewerContentTypeMapping) obj;
			if (enabled != other.enabled)
				return false;
			// Two null locations count as equal, and a null location never equals a non-null one.
			if (location == null) {
				if (other.location != null)
					return false;
			}
			else if (!location.equals(other.location))
				return false;
			if (requestType != other.requestType)
				return false;
			if (responseType != other.responseType)
				return false;
			return true;
		}
		else return false;
	}

}
