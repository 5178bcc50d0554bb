/*
 * Posted to the event thread by Main.finishStartup, it calls back into Main so the inherited
 * finishStartup runs there. It uses the context and error list captured when the task was posted.
 */
package com.xk72.charles.main;

import com.xk72.charles.CharlesContext;

import java.util.List;

final class DeferredStartupTask implements Runnable {
    private CharlesContext context;
    private Main main;
    private List list; // <String>

    DeferredStartupTask(Main main, CharlesContext argv, List errors) {
        this.main = main;
        this.context = argv;
        this.list = errors;
    }

    @Override
    public final void run() {
        main.superFinishStartup(context, list);
    }
}
