/*
 * Builds the pool threads for client connections, each named SocketHandler and marked daemon so
 * they never keep the JVM alive.
 */
package com.xk72.proxy.server;

import java.util.concurrent.ThreadFactory;

final class HandlerThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(final Runnable runnable) {
        final Thread r = new Thread(runnable, "SocketHandler");
        r.setPriority(Thread.NORM_PRIORITY);
        r.setDaemon(true);
        return r;
    }
}
