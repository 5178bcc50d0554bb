/*
 * Models one URL path segment in the node tree, with a Host somewhere above it. Segments are found
 * or created by name, and a full path is built by walking up to the Host. Removing a path's last
 * child removes the path itself, so empty branches are pruned upward.
 */
package com.xk72.charles.model;

import com.xk72.common.net.Location;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jdt.annotation.NonNull;

public class Path extends ModelNode {
	private static final long serialVersionUID = 7188669661629736221L;

	@Override
	public void accept(ModelVisitor visitor) {
		visitor.visitPath(this);
	}

	// returns the child path with the given name, creating it if there is none
	public synchronized Path getOrConstructPathByName(String path) {
		// Linear scan with case-sensitive equals on the segment name; the first match wins.
		if (children != null) {
			for (ModelNode child : children) {
				if (child instanceof Path) {
					Path path2 = (Path) child;
					if (path2.getPathName().equals(path)) {
						return path2;
					}
				}
			}
		}
		{
			Path newChild = new Path();
			newChild.setPathName(path);
			addChild(newChild);
			return newChild;
		}
	}

	public Host getHost() {
		Path result = this;
		// Walks up the parents and returns null when no Host is found before the root; every
		// parent on the way must be a Path, or the cast throws ClassCastException.
		while (!(result instanceof Host) && result != null) {
			result = (Path) result.getParent();
		}
		return (Host) result;
	}

	public String getFullPathName() {
		// Built from the leaf upward with a trailing slash: for host, api, v1, calling it on v1
		// gives "v1/", then "api/v1/", then "/api/v1/"; on the Host itself it gives "/".
		StringBuffer result = new StringBuffer();
		Path path = this;
		while (!(path instanceof Host) && path != null) {
			result.insert(0, '/');
			result.insert(0, path.getPathName());
			path = (Path) path.getParent();
		}
		result.insert(0, '/');
		return result.toString();
	}

	@Override
	public boolean removeChild(@NonNull ModelNode child) {
		boolean success = super.removeChild(child);
		// Removing the last child calls remove(), which detaches this path from its parent; that
		// parent's removeChild may then prune it in turn.
		if (success && isEmpty()) {
			remove();
		}
		return success;
	}

	private String pathName;

	public String toString() {
		return pathName;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public URL toURL() throws MalformedURLException {
		Host host = getHost();
		if (host != null) {
			URL url = host.toURL();
			if (url != null) {
				// The full path is resolved against the host's URL.
				return new URL(url, getFullPathName());
			}
		}
		return null;
	}

	public Location toLocation() {
		Host host = getHost();
		if (host != null) {
			return new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), getFullPathName() + "*");
		} else {
			return null;
		}
	}
}
