package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * One part of a paged search: hasNext tells whether to ask again with the same session key, and
 * progress runs from 0 to 1.
 */
public class PartialResponseBySession<T> implements Serializable {
	public final boolean hasNext;
	public final double progress;
	public final T partialData;

	public PartialResponseBySession(boolean hasNext, double progress, T partialData) {
		this.hasNext = hasNext;
		this.progress = progress;
		this.partialData = partialData;
	}
}
