/*
 * Writable form of ProxySettings, with one setter for each value: active flag, host, port,
 * credentials and domain.
 */
package com.xk72.proxy;

public interface MutableProxySettings extends ProxySettings
{
  void setActive(boolean active);

  void setHost(String host);

  void setPassword(String password);

  void setPort(int port);

  void setRequiresAuthentication(boolean requiresAuthentication);

  void setUsername(String username);

  void setDomain(String domainName);
}
