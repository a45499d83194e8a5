/*
 * Keeps four named blocking queues in one static map, so every instance shares them. Each
 * constructor runs init again and replaces all four queues, which drops anything still queued.
 */
package com.draredor.view.queue;

import com.draredor.view.LogUtil;
import com.draredor.view.core.QueueManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ApplicationQueueManager implements QueueManager {

	/**
	 * Static, so queues put through one instance can be read through any other.
	 */
	private static ConcurrentMap<QUEUE, BlockingQueue<Object>> map = new ConcurrentHashMap<QUEUE, BlockingQueue<Object>>();
	
	public ApplicationQueueManager() {
		init();
	}
	
	public void init(){
		// Capacity 1 and already filled with one map, so offer returns false and put blocks until
		// some thread takes that map out.
		BlockingQueue<Object> response = new LinkedBlockingQueue<Object>(1);
		response.add(new ConcurrentHashMap<Object, Object>());
		BlockingQueue<Object> rContinue = new LinkedBlockingQueue<Object>(1);
		rContinue.add(new ConcurrentHashMap<Object, Object>());
		
		map.put(QUEUE.SOCKET_CHANNEL, new ArrayBlockingQueue<Object>(10));
		map.put(QUEUE.REQUEST,        new ArrayBlockingQueue<Object>(100));
		map.put(QUEUE.RESPONSE,       response);
		map.put(QUEUE.CONTINUE,       rContinue);
		
	}

	@Override
	public void put(QUEUE queue, Object e) {
		try {
			get(queue).put(e);
		} catch(InterruptedException ie){
			Thread.currentThread().interrupt();
			LogUtil.warn(ie);
		}
	}
	
	@Override
	public boolean offer(QUEUE queue, Object e) {
		return get(queue).offer(e);
	}

	@Override
	public Object poll(QUEUE queue) {
		return get(queue).poll();
	}

	@Override
	public Object peek(QUEUE queue) {
		return get(queue).peek();
	}
	
	@Override
	public Object take(QUEUE queue) {
		Object object = null;
		try {
			// Returns null if the wait is interrupted, so callers must handle null.
			object = get(queue).take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			LogUtil.warn(e);
		}
		
		return object;
	}
	
	@Override
	public boolean isEmpty(QUEUE queue) {
		return get(queue).isEmpty();
	}

	@Override
	public BlockingQueue<Object> get(QUEUE queue) {
		// Returns null for a key that init did not register, and the other methods then throw
		// NullPointerException.
		return map.get(queue);
	}
}
