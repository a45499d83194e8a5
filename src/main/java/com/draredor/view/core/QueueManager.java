/*
 * Contract for a set of named blocking queues chosen by the QUEUE enum, with put, offer, poll,
 * peek and take in the style of BlockingQueue, plus direct access to each queue.
 */
package com.draredor.view.core;

import java.util.concurrent.BlockingQueue;

public interface QueueManager {
    public enum QUEUE {
        REQUEST,
        RESPONSE,
        CONTINUE,
        SOCKET_CHANNEL
    }

    void put(QUEUE queue, Object obj);
    boolean offer(QUEUE queue, Object obj);
    Object poll(QUEUE queue);
    Object peek(QUEUE queue);
    Object take(QUEUE queue);

    boolean isEmpty(QUEUE queue);
    BlockingQueue<Object> get(QUEUE queue);
}
