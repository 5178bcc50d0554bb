package com.xk72.charles;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.TransactionRecorder;

/**
 * Records into the session that the ProxyManager records into at the time, if any.
 */
final class SessionAccessor extends TransactionRecorder {
    private final ProxyManager proxyManager;

    SessionAccessor(ProxyManager proxyManager) {
        this.proxyManager = proxyManager;
    }

    @Override
    protected Session getSession() {
        return proxyManager.recordingSession;
    }
}
