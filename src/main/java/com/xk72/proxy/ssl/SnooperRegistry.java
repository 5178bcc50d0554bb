/*
 * Keeps registered snoopers in a HashSet guarded by synchronized methods, so entries that are
 * equal collapse into one, plus a single volatile session context.
 */
package com.xk72.proxy.ssl;

import java.util.HashSet;
import java.util.Set;

final class SnooperRegistry
{
    private final Set<SSLSnooper> snoopers;

    /**
     * Volatile so a context set on one thread is seen by others without locking.
     */
    private volatile ConfigCursor sessionContext;

    SnooperRegistry()
    {
        sessionContext = null;
        snoopers = new HashSet<SSLSnooper>();
    }

    public final synchronized boolean isRegistered(SSLSnooper ssls)
    {
        return snoopers.contains(ssls);
    }

    public final synchronized void register(SSLSnooper ssls)
    {
        snoopers.add(ssls);
    }

    public final void setSessionContext(ConfigCursor ecsc)
    {
        sessionContext = ecsc;
    }

    public final ConfigCursor getSessionContext()
    {
        return sessionContext;
    }
}
