/*
 * Runs one purge on a separate thread, then clears the cleaner's reference so another can start
 * later.
 */
package com.xk72.cache;

final class CleanupThread extends Thread
{
    private CacheCleaner cleaner;

    CleanupThread(CacheCleaner cleaner, String threadName) {
        super(threadName);
        this.cleaner = cleaner;
    }

    @Override
    public final void run() {
        cleaner.purgeExpired();
        cleaner.cleanupThread = null;
    }
}
