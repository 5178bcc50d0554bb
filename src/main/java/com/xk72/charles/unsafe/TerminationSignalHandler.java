/*
 * Signal handler that forwards a signal to the handler it replaced only when the decider agrees,
 * so a termination signal can be ignored. install must run before any signal arrives.
 */
package com.xk72.charles.unsafe;

import sun.misc.Signal;
import sun.misc.SignalHandler;

final class TerminationSignalHandler implements SignalHandler {

    private SignalHandler previousHandler;
    private final ExitDecider condition;
    private int count;

    TerminationSignalHandler(ExitDecider condition) {
        this.condition = condition;
    }

    final void install(Signal signal) {
        previousHandler = Signal.handle(signal, this);
    }

    @Override
    public final void handle(Signal signal) {
        ++count;

        try {
            if (condition.shouldTerminate()) {
                previousHandler.handle(signal);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            previousHandler.handle(signal);
        }
    }
}
