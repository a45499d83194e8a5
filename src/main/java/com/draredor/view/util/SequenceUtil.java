/*
 * Issues sequence numbers per TYPE. DATA_SERVER draws from a shared counter that resets to 0 when
 * negative or at Integer.MAX_VALUE, so the next number returned is 1.
 */
package com.draredor.view.util;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceUtil {

	private SequenceUtil() { }

	public enum TYPE {
		DATA_SERVER;
	}

	public final static AtomicInteger DATA_SERVER_NUMBER = new AtomicInteger(0);


	public static int incrementAndGet(TYPE type) {
		int result = 0;
		switch (type) {
			case DATA_SERVER:
				if(DATA_SERVER_NUMBER.get() < 0 || DATA_SERVER_NUMBER.get() == Integer.MAX_VALUE) DATA_SERVER_NUMBER.set(0);
				result = DATA_SERVER_NUMBER.incrementAndGet();
				break;
			default :
				break;
		}
		return result;
	}
}
