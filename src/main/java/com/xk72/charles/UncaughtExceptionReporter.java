/*
 * Reports any exception that escapes a thread to the user as an error and logs it with the
 * thread's name, using the exception's toString when it has no message.
 */
package com.xk72.charles;

final class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {
    private CharlesContext context;

    UncaughtExceptionReporter(CharlesContext context) {
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable exception) {
        this.context.error("Unexpected Error", "An unexpected error has occurred.\n" + (exception.getMessage() != null ? exception.getMessage() : exception.toString()));
        CharlesContext.logger.warn("Uncaught exception on {}", thread.getName(), exception);
    }
}
