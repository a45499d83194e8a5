package com.draredor.view.cache.xview;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The FIFO queue XCacheQueue keeps its X-View cache lists in.
 */
public class LinkedBlockingQueue2<E> extends LinkedBlockingQueue<E> {
	private static final long serialVersionUID = 1L;
}
