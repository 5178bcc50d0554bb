/*
 * Computes a value from a connection context, and can be written as a lambda.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.http.ConnectionContext;

@FunctionalInterface
public interface RequestFunction<T> {
	T apply(ConnectionContext context);
}
