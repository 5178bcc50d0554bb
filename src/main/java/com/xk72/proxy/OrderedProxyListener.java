package com.xk72.proxy;

/**
 * A listener that says where it goes among the others: lower orders hear events first.
 */
public interface OrderedProxyListener extends ProxyListener {

    int getOrder();

}
