/*
 * Processes one client exchange, and may fail with ProxyException or IOException.
 */
package com.xk72.proxy;

import java.io.IOException;

public interface TransactionHandler
{
  void handle(ProxyExchange proxyExchange) throws ProxyException, IOException;
}
