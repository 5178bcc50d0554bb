/*
 * Makes daemon threads named "Find Search Thread" for the search pool, so they never block JVM
 * exit.
 */
package com.xk72.charles.gui.find;

import java.util.concurrent.ThreadFactory;

final class SearchThreadFactory implements ThreadFactory
{
@Override
public final Thread newThread(Runnable e)
{
	Thread t = new Thread(e, "Find Search Thread");
	t.setDaemon(true);
	return t;
}
}
