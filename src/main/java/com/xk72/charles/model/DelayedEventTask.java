/*
 * A TimerTask that passes its stored ProxyEvent to the stored TransactionRecorder's
 * beginTransaction when a Timer runs it, so recording starts later.
 */
package com.xk72.charles.model;

import com.xk72.proxy.ProxyEvent;

import java.util.TimerTask;

final class DelayedEventTask extends TimerTask
{
    private TransactionRecorder owner;
    private ProxyEvent event;

    DelayedEventTask(TransactionRecorder recorder, ProxyEvent evt)
    {
        super();
        owner = recorder;
        event = evt;
    }

    public final void run()
    {
        owner.beginTransaction(event);
    }
}
