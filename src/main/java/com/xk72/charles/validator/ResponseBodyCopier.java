/*
 * When a response arrives, copies the valid part of the receiving buffer into a new array sized to
 * its length and stores that array on the event under the validation body key.
 */
package com.xk72.charles.validator;

import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

final class ResponseBodyCopier extends ProxyAdapter {
    @Override
    public final void receivedResponse(ProxyEvent proxyEvent) {
        byte[] receivingBuffer = proxyEvent.getReceivingBuffer();
        byte[] body = new byte[proxyEvent.getReceivingBufferLength()];
        System.arraycopy(receivingBuffer, 0, body, 0, body.length);
        proxyEvent.setAttribute(ValidationTask.responseBodyKey, body);
    }
}
