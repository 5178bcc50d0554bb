package com.xk72.proxy.forwarding;

import java.util.concurrent.ThreadFactory;

/**
 * Creates daemon threads, so queued throttled sends never keep the JVM alive by themselves.
 */
final class ForwarderThreadFactory implements ThreadFactory {
    ForwarderThreadFactory() {
    }
    @Override
    public final Thread newThread(Runnable r) {
        Thread t;
        (t = new Thread(r, "Datagram forwarder - throttled")).setDaemon(true);
        return t;
    }
}
