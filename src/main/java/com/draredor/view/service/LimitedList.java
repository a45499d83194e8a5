/*
 * Pairs a result list with a flag telling whether collection stopped at a size cap; printed
 * through ObjectToStringV2.
 */
package com.draredor.view.service;

import java.util.List;

import jennifer.util.ObjectToStringV2;

public class LimitedList<T> {
	
	public final boolean limited;
	public final List<T> list;
	
	public LimitedList(boolean limited, List<T> list) {
		this.limited = limited;
		this.list = list;
	}
	
	@Override
	public String toString() {
		return ObjectToStringV2.toString(this);
	}
}
