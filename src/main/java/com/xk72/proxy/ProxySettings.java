/*
 * Read-only proxy configuration: host, port, active flag, credentials and domain, with getMutable
 * for a writable form.
 */
package com.xk72.proxy;

public interface ProxySettings
{
  boolean isActive();

  String getHost();

  String getPassword();

  int getPort();

  boolean isRequiresAuthentication();

  String getDomain();

  String getUsername();

  MutableProxySettings getMutable();
}
