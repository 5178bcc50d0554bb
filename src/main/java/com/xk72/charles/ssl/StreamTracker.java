package com.xk72.charles.ssl;

import java.util.TreeSet;

/**
 * Lets the streams of a connection send their header blocks one at a time and in the order of
 * their ids, as header compression and the opening of streams require: a stream registers when it
 * is created, and may send its headers once every stream registered before it has released.
 */
public final class StreamTracker {

    private final TreeSet<Integer> pending = new TreeSet<>();
    private Integer holder;

    public synchronized void register(int streamId) {
        pending.add(streamId);
    }

    /**
     * Waits until the stream is the first that has not released, and no other holds the turn.
     */
    public synchronized void acquire(int streamId) throws InterruptedException {
        while (holder != null || (!pending.isEmpty() && pending.first() < streamId)) {
            wait();
        }
        holder = streamId;
    }

    public synchronized void release(int streamId) {
        pending.remove(streamId);
        if (holder != null && holder == streamId) {
            holder = null;
        }
        notifyAll();
    }
}
