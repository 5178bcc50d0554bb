/*
 * Registers the termination hook by loading its implementation class reflectively, so any failure
 * to load or run it, including linkage errors, is caught and logged and does not reach the caller.
 */
package com.xk72.charles.unsafe;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UnsafeHooks {
    private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.Termination");

    public static void registerHook(ExitDecider exitDecider) {
        try {
            Class<?> implClass = Class.forName("com.xk72.charles.unsafe.TerminationImpl");
            Method registerHook = implClass.getMethod("registerTerminateHook", ExitDecider.class);
            registerHook.invoke(null, exitDecider);
        } catch (Throwable e) {
            logger.error("Failed to register terminate hook: " + e);
            return;
        }
    }
}
