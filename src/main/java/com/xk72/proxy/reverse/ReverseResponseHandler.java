package com.xk72.proxy.reverse;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Rewrites redirect URLs and Set-Cookie paths and domains in target responses into their public
 * form.
 */
public abstract class ReverseResponseHandler extends ProxyAdapter {

	protected abstract ReverseMapping resolveTarget(ProxyEvent event);
	protected abstract boolean shouldRewrite();
	
	@Override
	public void receivedResponseHeader(ProxyEvent event) {
		if (shouldRewrite()) {
			final HttpFields fields = (HttpFields)event.getResponseHeader();
			if (fields != null) {
				final ReverseMapping mapping = resolveTarget(event);
				if (mapping != null) {
					// Only 3xx responses have their URL headers rewritten; cookies are rewritten
					// for any status.
					if (fields.getResponseStatus() / 100 == 3) {
						rewriteHeaderUrl(mapping, fields, "Location");
						rewriteHeaderUrl(mapping, fields, "URI");
						rewriteHeaderUrl(mapping, fields, "Content-Location");
					}
	
					String[] cookieValues = fields.getFieldValues("Set-Cookie");
					if (cookieValues != null) {
						// Every Set-Cookie is removed and then re-added in the same order,
						// reformatted even when nothing in it changed.
						fields.removeField("Set-Cookie");
						for (final String cookieString : cookieValues) {
							final SetCookie sc = SetCookie.parsePairs(cookieString);
							
							/*
							 * Rewrite the cookie path if it matches the specified request
							 * path, or within the specified request path.
							 */
							final String cookiePath = sc.getPath();
							if (cookiePath != null) {
								String originalPath = mapping.getTargetLocation().getPath();
								if (originalPath == null)
									originalPath = "/";
								final String publicPath = LocationMatcher.pathOf(mapping.getPublicLocation(), mapping.getBasePath());
								
								if (cookiePath.equals(originalPath)) {
									sc.setPath(publicPath);
								} else {
									// For example, target path "/app/" and public path "/pub/"
									// turn cookie path "/app/x" into "/pub/x".
									if (originalPath.endsWith("/")) {
										final String parent = parentPath(originalPath);
										if (cookiePath.startsWith(parent)) {
											sc.setPath(parentPath(publicPath) + cookiePath.substring(parent.length()));
										}
									} 
								}
							}
							
							/*
							 * Rewrite the cookie domain to the original host where it
							 * matches the target host.
							 */
							String cookieDomain = sc.getDomain();
							// A leading dot is ignored so ".d.com" and "d.com" compare the same.
							if (cookieDomain != null && cookieDomain.startsWith(".")) {
								cookieDomain = cookieDomain.substring(1);
							}
							if (cookieDomain != null) {
								String requestHost = mapping.getOriginalHost();
								// The port is dropped, so "p.local:8080" gives "p.local".
								final int portColon = requestHost.indexOf(':');
								if (portColon >= 0)
									requestHost = requestHost.substring(0, portColon);
								
								final String targetHost = mapping.getTargetLocation().getHost();
								if (targetHost != null) {
									// For example, with target "api.d.com" and cookie domain
									// "d.com", the domain becomes the request host unless that
									// host is already under d.com.
									if (targetHost.endsWith("." + cookieDomain)) {
										if (!requestHost.endsWith("." + cookieDomain))
											sc.setDomain(requestHost);
									} else if (targetHost.equals(cookieDomain)) {
										sc.setDomain(requestHost);
									}
								}
							}
							
							fields.addField("Set-Cookie", SetCookie.format(sc));
						}
					}
				}
			}
		}
	}
	
	private static void rewriteHeaderUrl(final ReverseMapping mapping, final Fields fields, final String field) {
		final String fieldValue = fields.get(field);

		if (fieldValue != null) {
			try {
				// A header that is not a valid URI is left unchanged.
				final URI uri = new URI(fieldValue);
				
				final Location targetLocation = mapping.getTargetLocation();
				
				String query;
				// A blank target query counts as none.
				if (targetLocation.getQuery() != null && !targetLocation.getQuery().trim().isEmpty()) {
					query = targetLocation.getQuery().trim();
				} else {
					query = null;
				}
				
				/*
				 * First check if within the header target. Check that the target schemes match (where not null),
				 * ditto the target hosts. Check that the query matches, and also check the query parameter exists.
				 */
				if ((uri.getScheme() == null || targetLocation.getProtocol() == null || uri.getScheme().equalsIgnoreCase(targetLocation.getProtocol())) &&
					(uri.getHost() == null || targetLocation.getHost() == null || uri.getHost().equals(targetLocation.getHost())) &&
					(targetLocation.getPath() == null || uri.getPath().startsWith(targetLocation.getPath())) &&
					(query == null || (uri.getQuery() != null && uri.getQuery().contains(query)))) {
					/* Forward to the public scheme, except */
					String _scheme;
					if (uri.getScheme() == null) {
						/* Trivial */
						_scheme = null;
					} else {
						/* If no target protocol, keep the URI's scheme */
						if (targetLocation.getProtocol() == null) {
							_scheme = uri.getScheme();
						} else {
							_scheme = mapping.getScheme();
						}
					}
					
					/* Forward to the host */
					String _host;
					/* Permit null ports */
					int _port;
					/* Forward to the path */
					String _path;
					/* Forward to the query */
					String _query;
					
					// A URI with no host stays relative, with no host or port.
					if (uri.getHost() == null) {
						_host = null;
						_port = -1;
					} else {
						final String originalHost = mapping.getOriginalHost();
						
						final int portColon = originalHost.indexOf(':');
						if (targetLocation.getHost() == null) {
							/* Keep the URI's host */
							_host = uri.getHost();
						} else {
							if (portColon < 0) {
								/* Use the original host */
								_host = originalHost;
								
							} else {
								/* Extract the host from the original host */
								_host = originalHost.substring(0, portColon);							
							}
						}
						
						if (targetLocation.getPort() == null) {
							/* Keep the URI's port */
							_port = uri.getPort();
						} else {
							// "p.local:8080" gives port 8080; no colon gives -1, which the URI
							// omits.
							if (portColon < 0) {
								/* Default ports */
								_port = -1;
							} else {
								/* Take the port from the original host */
								_port = Integer.parseInt(originalHost.substring(portColon+1));
							}
						}
					}
					
					/* Forward to the path */
					if (targetLocation.getPath() == null) {
						_path = uri.getPath();
					} else {
						// The match check above ensures the path starts with the target path. For
						// example, target "/app" and path "/app/x" give the public prefix followed
						// by "/x".
						_path = LocationMatcher.joinPath(mapping.getPublicLocation(), LocationMatcher.prefixOf(mapping.getPublicLocation()), mapping.getBasePath()) + uri.getPath().substring(targetLocation.getPath().length());
					}
					
					/*
					 * Forward to query.
					 */
					final Location publicLocation = mapping.getPublicLocation();
					if (publicLocation.getQuery() != null) {
						if (uri.getQuery() == null) {
							/* Simple, since no query to combine */
							_query = mapping.getQuery();
						} else {
							/* Has Query */
							
							if (query == null) {
								/* Source target location has no target query */
								if (mapping.getQuery() == null) {
									/* No new query, so leave as is */
									_query = uri.getQuery();
								} else {
									/* Just add the mapping query to the existing query */
									_query = mapping.getQuery() + "&" + uri.getQuery();
								}
							} else {
								/* Source target location has target query, replace it,
								 * if it exists.
								 */
								/* Must match query */
								if (uri.getQuery().equals(query)) {
									/* Replace with query */
									_query = mapping.getQuery();
								} else {
									/* Try and replace with query where required */
									if (mapping.getQuery() != null) {
										/* Have query to replace with */
										_query = uri.getQuery().replace(query, mapping.getQuery());									
									} else {
										/* Remove query */
										_query = removeQueryParam(uri.getQuery(), query);
									}
								}
							}
						}
					} else {
						/* No public query to combine with */
						
						if (uri.getQuery() == null) {
							/* No query */
							_query = null;
						} else {
							/* Has some query */
							
							if (query == null) {
								_query = uri.getQuery();
							} else {
								/* Must match query */
								if (uri.getQuery().equals(query)) {
									/* Effectively removing query */
									_query = null;
								} else {
									/* Remove the target query from the URI's query */
									_query = removeQueryParam(uri.getQuery(), query);
								}
							}
						}
					}
					
					// Null parts and port -1 are left out, and illegal characters are quoted by
					// URI.
					final URI targetUri = new URI(_scheme, null, _host, _port, _path, _query, null);
					fields.removeField(field);
					fields.addField(field, targetUri.toString());
				}
			} catch (URISyntaxException e) {
				// ignore
			}
		}
	}
	
	private static String removeQueryParam(final String queryPath, final String query) {
		// For example, "a=1&t=2&b=3" with "t=2" gives "a=1&b=3", and "t=2&b=3" gives "b=3". The
		// form with a leading "&" is removed first.
		String s = queryPath.replace("&" + query, "");
		s = s.replace(query + "&", "");
		s = s.replace(query, "");
		return s;
	}

	/**
	 * For example, "/a/b/" gives "/a/b", "/a" gives "/" and "a" gives "".
	 */
	private static String parentPath(final String path) {
		final int lastSlash = path.lastIndexOf('/');
		if (lastSlash > 0) {
			return path.substring(0, lastSlash);
		} else if (lastSlash == 0) {
			return "/";
		} else {
			return "";
		}
	}
	
}
