package com.draredor.data.record;

/**
 * Combines two statistics of the same group into one.
 */
public interface Merger<T> {
	T merge(T v1, T v2);
}
