package com.xk72.charles.unsafe;

/**
 * Consulted when TERM or INT arrives, to decide whether the process goes on to exit.
 */
public interface ExitDecider {
    /**
     *
     * @return true if it should terminate
     */
    boolean shouldTerminate();
}
