/*
 * Names each new background thread "Idle"; the pooled task wrappers rename it while a task runs
 * and restore this name afterwards.
 */
package com.xk72.common.util;

import java.util.concurrent.ThreadFactory;

/**
 * Creates the background task threads.
 */
final class BackgroundThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(final Runnable r) {
        return new Thread(r, "Background Task Thread - Idle");
    }

}
