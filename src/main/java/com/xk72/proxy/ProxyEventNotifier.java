package com.xk72.proxy;

/**
 * Tells the listeners of a proxy about its transactions, setting the status of each event as it
 * goes.
 */
public interface ProxyEventNotifier {

    void addProxyListener(ProxyListener listener);

    void fireTransactionConnect(ProxyEvent event);

    void fireReceivedRequestAddress(ProxyEvent event);

    void fireReceivedRequestURL(ProxyEvent event);

    void fireReceivedRequestHeader(ProxyEvent event);

    void fireReceivedRequest(ProxyEvent event) throws ProxyException;

    void fireReceivingRequestBody(ProxyEvent event, byte[] buf, int bytesRead);

    void fireReceivedResponseHeader(ProxyEvent event);

    void fireReceivingResponseBody(ProxyEvent event, byte[] buf, int bytesRead);

    void fireReceivedResponse(ProxyEvent event);

    void fireTransactionComplete(ProxyEvent event);

    void fireTransactionException(ProxyEvent event);

}
