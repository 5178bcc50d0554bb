/*
 * Installs TERM and INT handlers that consult an ExitDecider before the previous action runs, and
 * logs instead of throwing if installation fails.
 */
package com.xk72.charles.unsafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;

public class TerminationImpl {
    private TerminationImpl() {
    }

    private static final Logger logger = LoggerFactory.getLogger(TerminationImpl.class.getName());

    public static void registerTerminateHook(ExitDecider exitDecider) {
        try {
            // Each signal gets its own handler instance, so each one remembers the handler it
            // replaced.
            new TerminationSignalHandler(exitDecider).install(new Signal("TERM"));
            new TerminationSignalHandler(exitDecider).install(new Signal("INT"));
        } catch (Throwable e) {
            logger.error("Failed to install terminate hooks: " + e, e);
        }
    }
}
